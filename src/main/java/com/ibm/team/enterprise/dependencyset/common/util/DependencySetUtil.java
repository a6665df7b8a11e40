package com.ibm.team.enterprise.dependencyset.common.util;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.internal.dependencyset.common.helper.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DependencySetUtil is a Utility class which contains methods that operates on
 * a dependency set. It considers only the IBuildFiles representing 
 * buildable and non-buildable dependencies (is impacted by
 * {@link IBuildMap#getInputs()}) for its operation and comparison.
 * 
 */
public class DependencySetUtil {


	public static Log logger = LogFactory.getLog(DependencySetUtil.class);

	/**
	 * Encodes the physical dependencies of the given {@link IDependencySet} as
	 * an XML &lt;ds:dependency-set&gt; element containing one file element per
	 * dependency.
	 * 
	 * Implementation note: The given document must be namespace-aware.
	 * 
	 * @param dependencySet
	 *            the dependency set to encode
	 * @param buildableFilesDoc
	 *            a namespace-aware DOM document
	 * @return the &lt;dependency-set&gt; element
	 */
	public static Element getDependencySetElement(IDependencySet dependencySet, Document buildableFilesDoc) {

		// The element is created in DEPENDENCY_NS with the "ds:" prefix, so the document must be
		// namespace-aware for the prefix to resolve.
		Element dependencySetElement = buildableFilesDoc.createElementNS(DEPENDENCY_NS, DS_PREFIX + "dependency-set"); //$NON-NLS-1$
		// only save physicalDependencies. ignore all other types of
		// dependencies
		for (IBuildFile buildFile : dependencySet.getPhysicalDependencies()) {
			// Each dependency is written as an INPUTS file element, the same file type the
			// comparison reads back through getInputs().
			dependencySetElement.appendChild(BuildMapUtil.getFileElement(buildFile, buildableFilesDoc,
					IBuildMap.FileType.INPUTS));
		}
		return dependencySetElement;
	}


	/**
	 * Compares whether contents of dependencySet are present below BuildMap.
	 * 
	 * @param dependencySet
	 * @param bm
	 * @return true if dependencySet can be represented by the BuildMap
	 */
	@Deprecated
	public static boolean compareDependencies(IDependencySet dependencySet, IBuildMap bm) {
		return compareDependencies(dependencySet, bm, false);
	}

	/**
	 * Compares whether contents of dependencySet are present below BuildMap.
	 * 
	 * @param dependencySet
	 * @param bm
	 * @param compareStates
	 *            Do we compare on states
	 * @return true if dependencySet can be represented by the BuildMap
	 */
	@Deprecated
	public static boolean compareDependencies(IDependencySet dependencySet, IBuildMap bm, boolean compareStates) {
		// No buildable file name is available on this path, so any message bound here shows "null"
		// for it. Only isOK() is used, so the reason text is discarded.
		IStatus status = compareDependencies2(null, dependencySet, bm, compareStates);
		return status.isOK();
	}

	/**
	 * compareDependencies - Compare contents of a given {@link IBuildMap} and
	 * {@link IDependencySet}
	 * 
	 * @param dependencySet
	 *            a dependencySet which needs to be compared (can be null when
	 *            the buildmap is not found) in which case a NOT_EQUAL is
	 *            returned
	 * @param bm
	 *            the buildmap which needs to be compared (can be null when the
	 *            buildmap is not found) in which case a NOT_EQUAL is returned
	 * 
	 * @param buildableFileName
	 *            the name of the buildablefile
	 * @param compareStates
	 *            , indicate if internal/workspace objects should be compare
	 *            based on thier states (content hash and timestamp) or modes
	 *            (version).
	 * @return IStatus indicating whether the two sets of dependencies are equal
	 *         or not. IStatus.OK to indicate that they are equal, or
	 *         IStatus.INFO to indicate the not equal case along with a
	 *         "reason" message. Messages must be NLed.
	 */
	public static IStatus compareDependencies2(String buildableFileName, IDependencySet dependencySet, IBuildMap bm,
			boolean compareStates) {
		// if buildMap is not found it is invalid
		if (bm == null) {
			return generateNotEqualStatus(NLS.bind(Messages
					.getCommonString("COMPARE_DEPENDENCY_BUILDMAP_NOT_FOUND"), buildableFileName)); //$NON-NLS-1$
		}
		// If buildMaps exist, they are assumed equal for now when there are no
		// inputs specified
		Set<IInput> inputs = new HashSet<IInput>(bm.getInputs());
		// The loops below remove entries from copies of the collections these getters return, so
		// the caller's dependency set and build map keep the filtered entries.
		List<IBuildFile> physicalDependencies = new ArrayList<IBuildFile>(dependencySet.getPhysicalDependencies());

		// Remove the non source dependencies to compare
		Set<IBuildFile> toRemove = new HashSet<IBuildFile>();
		for (IBuildFile physDep : physicalDependencies) {
			// A file with an empty component name and a non-zero timestamp is dropped from the
			// comparison. The same rule is applied to the inputs below, so both sides are filtered
			// alike. A null component name throws NullPointerException here.
			if (physDep.getComponentName().equals("") && physDep.getTimestamp() != 0) //$NON-NLS-1$
				toRemove.add(physDep);
		}
		for (IBuildFile remove : toRemove) {
			physicalDependencies.remove(remove);
		}

		Set<IInput> toRemoveInput = new HashSet<IInput>();
		for (IInput input : inputs) {
			// Every input artifact is cast to IBuildFile. Any other artifact type throws
			// ClassCastException.
			IBuildFile dep = (IBuildFile) input.getArtifact();
			if (dep.getComponentName().equals("") && dep.getTimestamp() != 0) //$NON-NLS-1$
				toRemoveInput.add(input);

		}
		for (IInput remove : toRemoveInput) {
			inputs.remove(remove);
		}

		logger.debug("Comparing physical dependencies to inputs.....");//$NON-NLS-1$

		// If the number of inputs and physical dependencies
		// don't match, they are not equal.
		if (physicalDependencies.size() != inputs.size()) {
			return generateNotEqualStatus(NLS.bind(Messages
					.getCommonString("COMPARE_DEPENDENCY_SIZE_NOT_MATCH"), buildableFileName));
		}

		// The matching is one-to-one: a matched input is removed from the copy, so with equal sizes
		// every dependency matched means every input was matched.
		for (IBuildFile physDep : physicalDependencies) {
			logger.debug("=== Comparing this physical dependency\n" + physDep); //$NON-NLS-1$
			boolean matched = false;

			for (IInput input : inputs) {
				IBuildFile buildFile = (IBuildFile) input.getArtifact();
				logger.debug("--- to input:\n" + buildFile); //$NON-NLS-1$
				// compareStates decides whether isDependencyMatch compares states or modes. The
				// first matching input ends the inner search.
				if (buildFile.isDependencyMatch(physDep, compareStates)) {
					logger.debug("=== Input matches physical dependency."); //$NON-NLS-1$
					matched = true;
					inputs.remove(input);
					break;
				}
			}

			// If no match is found for a particular physical dependency, they
			// are NOT equal
			if (!matched) {
				logger.debug("=== None of the inputs match physical dependency."); //$NON-NLS-1$

				// The empty-string fallback keeps the message binding from printing "null" for the
				// dependency name.
				String dependencyName = physDep == null ? "" : physDep.getBuildFile();//$NON-NLS-1$
				return generateNotEqualStatus(NLS.bind(Messages.getCommonString("COMPARE_DEPENDENCY_NOT_MATCH"), //$NON-NLS-1$
						dependencyName, buildableFileName));
			}
		}
		return Status.OK_STATUS;

	}// compareDependencies2()


	/**
	 * Creates a IDependencySet from a IBuildMap, using the artifacts of all
	 * of its inputs as physical dependencies.
	 * 
	 * @param bm
	 *            the IBuildMap which is used to create the DependencySet
	 * @return IDependencySet
	 * @throws TeamRepositoryException if the inputs hold no SELF dependency
	 */
	public static IDependencySet createDependencySetFromBuildMap(IBuildMap bm) throws TeamRepositoryException {
		List<IInputBuildFile> physicalDependencies = new ArrayList<IInputBuildFile>();
		Set<IInput> inputs = bm.getInputs();
		for (IInput input : inputs) {
			// Unlike the comparison, this copies every input without filtering. Each artifact must
			// be an IInputBuildFile or the cast fails.
			physicalDependencies.add((IInputBuildFile) input.getArtifact());
		}
		return new DependencySet(physicalDependencies);
	}


	/**
	 * Create a Status object of type Status.INFO to indicate that the
	 * dependencySet and BuildMap are not equal along with an NLS-ed
	 * message indicating a reason for the mismatch.
	 * 
	 * @param nlsMessage
	 *            the reason for the mismatch
	 * @return a Status of type Status.INFO
	 */
	private static IStatus generateNotEqualStatus(String nlsMessage) {
		// A mismatch is reported as INFO rather than ERROR. Callers tell equal from not equal only
		// through isOK(), since OK_STATUS is returned for a match.
		return new Status(IStatus.INFO, "com.ibm.team.enterprise.dependencyset.common", nlsMessage); //$NON-NLS-1$
	}

	public static final String DEPENDENCY_NS = "http://www.ibm.com/team/enterprise/build/dependencyset/1.0/"; //$NON-NLS-1$
	public static final String DS_PREFIX = "ds:"; //$NON-NLS-1$

}// DependencySetUtil
