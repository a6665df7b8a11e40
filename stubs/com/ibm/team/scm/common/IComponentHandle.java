// Stand-in for the SCM library's handle of a component; only named in IDependencySetService's
// signatures, so it holds nothing.
package com.ibm.team.scm.common;

public interface IComponentHandle {
}
