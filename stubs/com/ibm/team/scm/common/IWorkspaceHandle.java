// Stand-in for the SCM library's handle of a workspace or snapshot; only named in
// IDependencySetService's signatures, so it holds nothing.
package com.ibm.team.scm.common;

public interface IWorkspaceHandle {
}
