/*
 * Builds TCF path-map rules for a peer node, which is either passed in directly or adapted from
 * another context. Both rule methods first resolve a local sysroot directory from the peer's
 * attributes through getSysroot. getPathMap also looks for a kernel image through getKernelImage
 * and maps the local workspace. It adds each mapping as a pair: a rule with no protocol and its
 * reverse, which is tagged with the target protocol.
 */
package com.belretec.te.tcf.core.wrl.services;

import com.belretec.te.tcf.core.utils.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapGeneratorService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.util.TCFPathMapRule;

public class PathMapGeneratorService extends AbstractService implements IPathMapGeneratorService {
	@Override
	public IPathMap.PathMapRule[] getPathMap(Object context) {
		Assert.isNotNull(context);
		List<IPathMap.PathMapRule> rulesList = new ArrayList<IPathMap.PathMapRule>();

		// If the context cannot be adapted to a peer node, no rules are built and the method
		// returns null.
		IPeerNode peerNode = context instanceof IPeerNode ? (IPeerNode)context : Platform.getAdapterManager().getAdapter(context, IPeerNode.class);

		if (peerNode != null) {
			IPath sysroot = getSysroot(peerNode);
			if (sysroot != null) {
				IPath kernelImage = getKernelImage(peerNode, sysroot);
				if (kernelImage != null) {
					Map<String, Object> props = new LinkedHashMap<String, Object>();
					props.put(IPathMap.PROP_SOURCE, "vmlinux");
					props.put(IPathMap.PROP_DESTINATION, kernelImage.toString());
					rulesList.add(new TCFPathMapRule(props));

					props = new LinkedHashMap<String, Object>();
					props.put(IPathMap.PROP_SOURCE, kernelImage.toString());
					props.put(IPathMap.PROP_DESTINATION, "vmlinux");
					props.put(IPathMap.PROP_PROTOCOL, "target");
					rulesList.add(new TCFPathMapRule(props));
				}
			}

			if (PathUtils.getWorkspacePath() != null) {
				IPath path = PathUtils.getWorkspacePath();
				// The remote workspace comes from the environment variable first, then from a
				// system property of the same name, then from the fixed default /root/workspace/.
				// Only the local side gets a trailing separator added.
				String remoteWS = System.getenv("WIND_WB_REMOTE_WORKSPACE_PATH");
				if (remoteWS == null)
					remoteWS = System.getProperty("WIND_WB_REMOTE_WORKSPACE_PATH");
				if (remoteWS == null)
					remoteWS = "/root/workspace/";
				Map<String, Object> props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, remoteWS);
				props.put(IPathMap.PROP_DESTINATION, path.addTrailingSeparator().toString());
				rulesList.add(new TCFPathMapRule(props));

				props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, path.addTrailingSeparator().toString());
				props.put(IPathMap.PROP_DESTINATION, remoteWS);
				props.put(IPathMap.PROP_PROTOCOL, "target");
				rulesList.add(new TCFPathMapRule(props));
			}

			if (sysroot != null) {
				Map<String, Object> props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, "/");
				// With sysroot /opt/sr, this rule maps "/" to "/opt/sr/".
				props.put(IPathMap.PROP_DESTINATION, sysroot.addTrailingSeparator().toString());
				rulesList.add(new TCFPathMapRule(props));

				props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, sysroot.addTrailingSeparator().toString());
				props.put(IPathMap.PROP_DESTINATION, "/");
				props.put(IPathMap.PROP_PROTOCOL, "target");
				rulesList.add(new TCFPathMapRule(props));

				props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, "/usr/src/debug");
				// IPath.append ignores the leading separator of its argument, so /opt/sr becomes
				// /opt/sr/usr/src/debug rather than /usr/src/debug.
				props.put(IPathMap.PROP_DESTINATION, sysroot.append("/usr/src/debug").toString());
				rulesList.add(new TCFPathMapRule(props));

				props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, sysroot.append("/usr/src/debug").toString());
				props.put(IPathMap.PROP_DESTINATION, "/usr/src/debug");
				props.put(IPathMap.PROP_PROTOCOL, "target");
				rulesList.add(new TCFPathMapRule(props));
			}
		}

		// An empty list becomes null, not an empty array, so callers must check for null.
		return rulesList.isEmpty() ? null : rulesList.toArray(new IPathMap.PathMapRule[rulesList.size()]);
	}

	@Override
	public IPathMap.PathMapRule[] getSourcePathMap(Object context) {
		Assert.isNotNull(context);
		List<IPathMap.PathMapRule> rulesList = new ArrayList<IPathMap.PathMapRule>();

		IPeerNode peerNode = context instanceof IPeerNode ? (IPeerNode)context : Platform.getAdapterManager().getAdapter(context, IPeerNode.class);

		if (peerNode != null) {
			IPath sysroot = getSysroot(peerNode);
			if (sysroot != null) {
				Map<String, Object> props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, "/usr/src/debug");
				props.put(IPathMap.PROP_DESTINATION, sysroot.append("/usr/src/debug").toString());
				rulesList.add(new TCFPathMapRule(props));

				props = new LinkedHashMap<String, Object>();
				props.put(IPathMap.PROP_SOURCE, "/");
				props.put(IPathMap.PROP_DESTINATION, sysroot.addTrailingSeparator().toString());
				rulesList.add(new TCFPathMapRule(props));
			}
		}

		return rulesList.isEmpty() ? null : rulesList.toArray(new IPathMap.PathMapRule[rulesList.size()]);
	}

	/**
	 * Tries three sources in turn and keeps the first one that passes its checks: the
	 * RootFileSystem attribute, then PlatformPrjRoot/export/dist, then a SYSROOT value read from a
	 * sysroot.properties file. The first two must be absolute, readable and non-empty directories,
	 * while the properties value only has to be an absolute, readable directory. Returns null when
	 * all three fail.
	 */
	protected IPath getSysroot(IPeerNode peerNode) {
		Assert.isNotNull(peerNode);
		IPath sysroot = null;

		String rootFS = peerNode.getPeer().getAttributes().get("RootFileSystem");
		if (rootFS != null && !"".equals(rootFS.trim())) {
			IPath candidate = new Path(rootFS);
			// File.list returns null for a path that is not a directory, so the emptiness test
			// also rejects missing paths and plain files.
			String[] files = candidate.toFile().list();
			if (candidate.isAbsolute()
				&& candidate.toFile().isDirectory()
				&& candidate.toFile().canRead()
				&& !(files == null || files.length == 0))
			{
				sysroot = candidate;
			}
		}

		if (sysroot == null) {
			String platformProjectRoot = peerNode.getPeer().getAttributes().get("PlatformPrjRoot");
			if (platformProjectRoot != null && !"".equals(platformProjectRoot.trim())) {
				IPath root = new Path(platformProjectRoot);
				// When the project root is not a readable directory, neither export/dist nor the
				// properties fallback is tried.
				if (root.toFile().isDirectory() && root.toFile().canRead()) {
					IPath candidate = root.append("export/dist");
					String[] files = candidate.toFile().list();
					if (candidate.isAbsolute()
						&& candidate.toFile().isDirectory()
						&& candidate.toFile().canRead()
						&& !(files == null || files.length == 0))
					{
						sysroot = candidate;
					} else {
						// Prefers export/sysroot.properties and uses root/sysroot.properties only
						// when the first is not a readable file.
						IPath sysrootProperties = root.append("export/sysroot.properties");
						if (!(sysrootProperties.toFile().isFile() && sysrootProperties.toFile().canRead())) {
							sysrootProperties = root.append("sysroot.properties");
						}
						if (sysrootProperties.toFile().isFile() && sysrootProperties.toFile().canRead()) {
							Properties properties = new Properties();
							FileReader fReader = null;

							try {
								fReader = new FileReader(sysrootProperties.toFile());
								properties.load(fReader);
								String sysrootProperty = properties.getProperty("SYSROOT");
								if (sysrootProperty != null && !"".equals(sysrootProperty.trim())) {
									sysrootProperty = sysrootProperty.trim();
									// The value is rewritten only when it starts with %SDKROOT%,
									// and then every occurrence is replaced. For example, root
									// /prj and SYSROOT=%SDKROOT%/sysroots/x give /prj/sysroots/x.
									if (sysrootProperty.startsWith("%SDKROOT%")) {
										sysrootProperty = sysrootProperty.replace("%SDKROOT%", root.toString());
									}
								}
								// A blank value reaches this point without being trimmed, but it
								// is not absolute, so it is rejected.
								if (sysrootProperty != null) {
									candidate = new Path(sysrootProperty);
									if (candidate.isAbsolute() && candidate.toFile().isDirectory() && candidate.toFile().canRead()) {
										sysroot = candidate;
									}
								}
							} catch (IOException e) {
								// ignore
							} finally {
								// Closing in finally releases the file even when loading fails,
								// and close errors are swallowed, so an I/O failure only leaves
								// sysroot null.
								try { if (fReader != null) fReader.close(); } catch (Exception e) {}
							}
						}
					}
				}
			}
		}

		return sysroot;
	}

	/**
	 * Both patterns must match the whole file name. The first matches names that contain
	 * -vmlinux-symbols-, and the second matches names that start with vmlinux-.
	 */
	static final Pattern KERNEL_IMAGE_PATTERN_EXPORT = Pattern.compile(".*-vmlinux-symbols-.*");
	static final Pattern KERNEL_IMAGE_PATTERN_BOOT = Pattern.compile("vmlinux-.*");
	/**
	 * Uses the KernelImage attribute when it names an absolute, readable file. Unlike the sysroot
	 * attributes, this value is not trimmed before the empty check. Otherwise the method searches
	 * next to the sysroot: for a sysroot whose last segment is dist, such as /prj/export/dist, it
	 * scans /prj/export with the first pattern; for any other sysroot it scans the boot
	 * subdirectory with the second pattern.
	 */
	protected IPath getKernelImage(IPeerNode peerNode, IPath sysroot) {
		Assert.isNotNull(peerNode);
		Assert.isNotNull(sysroot);
		IPath kernelImage = null;

		String kernelImageStr = peerNode.getPeer().getAttributes().get("KernelImage");
		if (kernelImageStr != null && !"".equals(kernelImageStr)) {
			IPath candidate = new Path(kernelImageStr);
			if (candidate.isAbsolute() && candidate.toFile().isFile() && candidate.toFile().canRead()) {
				kernelImage = candidate;
			}
		}

		if (kernelImage == null) {
			if ("dist".equals(sysroot.lastSegment())) {
				IPath path = sysroot.removeLastSegments(1);
				if (path.toFile().isDirectory() && path.toFile().canRead()) {
					File[] candidates = path.toFile().listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return KERNEL_IMAGE_PATTERN_EXPORT.matcher(name).matches();
						}
					});
					if (candidates != null && candidates.length > 0) {
						// File.listFiles gives no ordering guarantee, so when several files match,
						// the one chosen depends on the file system.
						kernelImage = new Path(candidates[0].getAbsolutePath());
					}
				}
			} else {
				IPath path = sysroot.append("boot");
				if (path.toFile().isDirectory() && path.toFile().canRead()) {
					File[] candidates = path.toFile().listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return KERNEL_IMAGE_PATTERN_BOOT.matcher(name).matches();
						}
					});
					if (candidates != null && candidates.length > 0) {
						kernelImage = new Path(candidates[0].getAbsolutePath());
					}
				}
			}
		}

		return kernelImage;
	}
}
