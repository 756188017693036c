package com.belretec.te.tcf.core.utils;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Utils class for checks, modifications and retrievals of paths.
 */
public final class PathUtils {

	/**
	 * Provides the absolute workspace path.
	 *
	 * @return The absolute workspace path.
	 */
	public static IPath getWorkspacePath() {
		// This is the file system location of the workspace root, not a workspace-relative path.
		return ResourcesPlugin.getWorkspace().getRoot().getLocation();
	}

	/**
	 * Provides the base path (WIND_BASE) defined as a variable in the given WindRiver platform.
	 *
	 * @param platform The WindRiver platform or <code>null</code>.
	 * @return The base path or <code>null</code>.
	 */
	public static IPath getWindBasePath(IWRInstallRegistry.IWRPlatform platform) {
		String basePath = null;
		if(platform != null) {
			@SuppressWarnings("rawtypes")
			Map vars = WRInstallRegistryFactory.getInstance().getWREnv().getVars(platform);
			// Only platforms whose environment defines WIND_BASE produce a path. Otherwise the
			// result is null.
			if(vars.containsKey("WIND_BASE")) { //$NON-NLS-1$
				basePath = (String)vars.get("WIND_BASE"); //$NON-NLS-1$
			}
		}
		// The trailing separator is removed, so "/opt/wr/" becomes "/opt/wr". getAbsolutePath adds
		// it back before appending.
		return basePath != null ? new Path(basePath).removeTrailingSeparator() : null;
	}

	/**
	 * Returns the absolute path to the source path. In the case that the source path is
	 * already absolute, the path is return as is. Otherwise, the absolute path is resolved
	 * in relation to the base path.
	 *
	 * @param path The path. Must not be <code>null</code>.
	 * @param platform The WindRiver platform or <code>null</code> for no context.
	 * @return The absolute path.
	 */
	public static IPath getAbsolutePath(IPath path, IWRInstallRegistry.IWRPlatform platform) {
		IPath platformPath = getWindBasePath(platform);
		return getAbsolutePath(path, platformPath);
	}

	/**
	 * Returns the relative path to the source path. In the case that the source path is
	 * not a path inside the wind base path, the input path is return as is. Otherwise, the
	 * relative path is resolved in relation to the wind base path.
	 *
	 * @param path The path. Must not be <code>null</code>.
	 * @param platform The WindRiver platform or <code>null</code> for no context.
	 * @return The relative path.
	 */
	public static IPath getRelativPath(IPath path, IWRInstallRegistry.IWRPlatform platform) {
		IPath platformPath = getWindBasePath(platform);
		return getRelativPath(path, platformPath);
	}

	/**
	 * Returns the absolute path to the source path. In the case that the source path is
	 * already absolute, the path is return as is. Otherwise, the absolute path is resolved
	 * in relation to the workspace path.
	 *
	 * @param path The path. Must not be <code>null</code>.
	 * @return The absolute path.
	 */
	public static IPath getAbsoluteWorkspacePath(IPath path) {
		IPath workSpacePath = getWorkspacePath();
		return getAbsolutePath(path, workSpacePath);
	}

	/**
	 * Returns the relative path to the source path. In the case that the source path is
	 * not a path inside the workspace path, the input path is return as is. Otherwise, the
	 * relative path is resolved in relation to the workspace path.
	 *
	 * @param path The path. Must not be <code>null</code>.
	 * @return The relative path.
	 */
	public static IPath getRelativWorkspacePath(IPath path) {
		IPath workSpacePath = getWorkspacePath();
		return getRelativPath(path, workSpacePath);
	}

	/**
	 * Returns the absolute path to the source path. In the case that the source path is
	 * already absolute, the path is return as is. Otherwise, the absolute path is resolved
	 * in relation to the base path.
	 *
	 * @param path The path. Must not be <code>null</code>.
	 * @param basePath The base path or <code>null</code>.
	 * @return The absolute path.
	 */
	public static IPath getAbsolutePath(IPath path, IPath basePath) {
		// Null and already absolute paths are returned unchanged, and so is any path when basePath
		// is null.
		if(path != null && !path.isAbsolute()) {
			if(basePath != null) {
				// For example, base "/opt/wr" and path "target/x" give "/opt/wr/target/x".
				path = basePath.addTrailingSeparator().append(path);
			}
		}
		return path;
	}

	/**
	 * Returns the relative path to the source path. In the case that the source path is
	 * not a path inside the base path, the input path is return as is. Otherwise, the
	 * relative path is resolved in relation to the base path.
	 *
	 * @param path The path. Must not be <code>null</code>.
	 * @param basePath The base path or <code>null</code>.
	 * @return The relative path.
	 */
	public static IPath getRelativPath(IPath path, IPath basePath) {
		if(path != null && path.isAbsolute()) {
			// Only paths under the base are made relative. For example, with base "/ws",
			// "/ws/proj/a.out" becomes "proj/a.out", while "/tmp/a.out" stays as it is.
			if(basePath != null && basePath.isPrefixOf(path)) {
				path = path.makeRelativeTo(basePath);
			}
		}
		return path;
	}

	/**
	 * Provides a project by using given path.
	 *
	 * @param path The path inside the workspace. Must not be <code>null</code>.
	 * @return The project or <code>null</code>
	 */
	public static IProject getProject(IPath path) {
		IProject project = null;
		// findMember takes a workspace-relative path and returns null when no resource exists
		// there, which leads to a null result.
		IResource rsrc = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if(rsrc != null) {
			project = rsrc.getProject();
		}
		return project;
	}

	/**
	 * Provides a project by using given resource path.
	 *
	 * @param resourcePath The path inside the workspace. Must not be <code>null</code>.
	 * @return The project or <code>null</code>
	 */
	public static IProject getProjectFromResource(IPath resourcePath) {
		IProject project = null;
		IPath findContainersPath;

		// A file starts the search at its parent. A path that does not exist is not a directory
		// either, so it also starts at its parent.
		IPath resPath = resourcePath.toFile().isDirectory() ? resourcePath : resourcePath.removeLastSegments(1);
		// The loop walks upward and consults only the nearest existing ancestor. It breaks there
		// even when no workspace container maps to that location.
		for (findContainersPath = resPath; findContainersPath.segmentCount() > 0; findContainersPath = findContainersPath.removeLastSegments(1)) {
			if(findContainersPath.toFile().exists()) {
				IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(findContainersPath.toFile().toURI());
				if(containers != null && containers.length != 0) {
					// When a location maps to several containers, the project of the first one is
					// used.
					project = containers[0].getProject();
				}
				break;
			}
		}
		// A relative path is taken as workspace-relative, and its first segment as a project name.
		// getProject returns a handle even for a project that does not exist, so the scan below
		// runs only for absolute or empty paths.
		if(project == null && resourcePath.segmentCount() > 0 && !resourcePath.isAbsolute()) {
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(resourcePath.segment(0));
		}
		if(project == null) {
			IProject[] projectList = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject possibleProject : projectList) {
				// The first project building the resource as one of its target outputs wins
				Map<String, IPath> outputPaths = WRPIXIBuildContextManager.getInstance().getAllTargetsOutputPath(possibleProject, true);
				// The output paths are compared with IPath equality, so the resource path must
				// match exactly.
				if(outputPaths.containsValue(resourcePath)) {
					project = possibleProject;
					return project;
				}
			}
		}
		return project;
	}

	/**
	 * Checks given project if its an IntegrationProject managed by a TransBox.
	 *
	 * @param project The project. Must not be <code>null</code>.
	 * @return True if project is an IntegrationProject.
	 */
	public static boolean isIntegrationProject(IProject project) {
		if(project != null) {
			// A null project, or any other project type, yields false.
			return "IntegrationProject".equals(WRProjectPropertyManager.getInstance().getProjectType(project)); //$NON-NLS-1$
		}
		return false;
	}
}
