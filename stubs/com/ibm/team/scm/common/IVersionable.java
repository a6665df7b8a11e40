// Stand-in for the SCM library's versioned file or folder; only named in
// IDependencySetService's signatures, so it holds nothing.
package com.ibm.team.scm.common;

public interface IVersionable {
}
