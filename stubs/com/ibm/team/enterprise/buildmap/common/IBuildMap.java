// Stand-in for the build map library's IBuildMap: the record of one buildable file's last build.
// Only the members this library calls; callers hand in their own build maps.
package com.ibm.team.enterprise.buildmap.common;

import java.util.Locale;
import java.util.Set;

public interface IBuildMap {

    /**
     * The kinds of files of a build map, each written as file elements in its own namespace.
     */
    enum FileType {
        INPUTS, OUTPUTS;

        /**
         * @return the prefix of this type's elements, as in "outputs:file"
         */
        public String getPrefix() {
            return name().toLowerCase(Locale.ROOT);
        }

        public String getNamespace() {
            return "http://www.ibm.com/team/enterprise/build/buildmap/" + getPrefix() + "/1.0/"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public Set<IInput> getInputs();
}
