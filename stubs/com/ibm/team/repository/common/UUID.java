// Stand-in for the repository's item identifier type; only named in IDependencySetService's
// signatures, so it holds nothing.
package com.ibm.team.repository.common;

public interface UUID {
}
