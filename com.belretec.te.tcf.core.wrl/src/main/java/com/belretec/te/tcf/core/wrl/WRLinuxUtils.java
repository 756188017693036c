package com.belretec.te.tcf.core.wrl;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;
import com.belretec.te.tcf.core.utils.PackageUtils;
import com.belretec.te.tcf.core.wrl.interfaces.IPeerType;
import com.belretec.te.tcf.core.wrl.interfaces.ISimulatorProperties;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;
import com.belretec.te.tcf.core.wrl.simulator.QEMULauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.core.utils.text.StringUtil;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;

/**
 * WRLinux specific utilities.
 */
@SuppressWarnings("restriction")
public final class WRLinuxUtils {

	/**
	 * Returns the WRLinux platform model element for the given version.
	 *
	 * @param version The version of the desired platform model element. May be <code>null</code>.
	 * @return The desired model element or <code>null</code> if none does exist.
	 */
	public static IWRPlatform getPlatform(String version) {
		return PackageUtils.getPlatform(IPeerType.PLATFORM_TYPE_WRLINUX, version);
	}

	/**
	 * Returns whether the given peer node represents an WRLinux platform.
	 *
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @return True if it represents an WRLinux platform, false otherwise.
	 */
	public static boolean isWRLinuxPeerNode(IPeerNode peerNode) {
		return IPeerType.TYPE_WRLINUX.equals(peerNode.getPeerType());
	}

	/**
	 * Returns whether the given peer represents an WRLinux platform.
	 *
	 * @param peer The peer. Must not be <code>null</code>.
	 * @return True if it represents an WRLinux platform, false otherwise.
	 */
	public static boolean isWRLinuxPeer(final IPeer peer) {
		final AtomicBoolean isWRLinux = new AtomicBoolean();

		// Peer attributes are read on the TCF dispatch thread, and the caller blocks until the
		// runnable has run. The AtomicBoolean carries the result out of the anonymous class.
		Protocol.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				String value = peer.getAttributes().get("Platforms"); //$NON-NLS-1$
				if (value != null) {
					// The list is split on commas with any surrounding whitespace, so "vxworks ,
					// WRLinux" yields "vxworks" and "WRLinux", and the match is case-insensitive.
					String[] platforms = value.split("\\s*,\\s*"); //$NON-NLS-1$
					for (String platform : platforms) {
						if (platform.equalsIgnoreCase("wrlinux")) { //$NON-NLS-1$
							isWRLinux.set(true);
							return;
						}
					}
				} else {
					// The OS name is only consulted when the peer has no Platforms attribute at
					// all. A Platforms list without wrlinux returns false even if the OS name
					// would match.
					String osName = peer.getAttributes().get(IPeer.ATTR_OS_NAME);
					if (osName != null) {
						isWRLinux.set(osName.toLowerCase().contains(IPeerType.TYPE_WRLINUX));
					}
				}
			}
		});

		return isWRLinux.get();
	}

	/**
	 * Returns whether the given peer node is represents a QEMU simulator.
	 *
	 * @param peerNode The peer node to check. Must not be <code>null</code>.
	 * @return <code>True</code> if the peer node is a QEMU. <code>False</code> otherwise.
	 */
	public static boolean isQEMUSimulator(IPeerNode peerNode) {
		if (SimulatorUtils.isSimulatorEnabled(peerNode)) {
			SimulatorUtils.Result simulator = SimulatorUtils.getSimulatorService(peerNode);
			if (simulator != null && ISimulatorProperties.QEMU_SIMULATOR_ID.equals(simulator.id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the next available QEMU instances number to be used for the given
	 * peer node.
	 *
	 * @param context The peer node for which an instance number is required. May be <code>null</code>.
	 * @return An available QEMU instance number.
	 */
	public static int getFirstAvailableQEMUInstanceNr(IPeerNode context) {
		int instance = 0;

		IPeerModel model = ModelManager.getPeerModel();
		IPeerNode[] peerNodes = model.getPeerNodes();

		// Collect the instance numbers
		List<Integer> usedInstanceNrs = new ArrayList<Integer>();
		for (IPeerNode peerNode : peerNodes) {
			// The context node is skipped so its own configured number does not count as taken. A
			// null context matches no node, so every QEMU peer is counted.
			if (!peerNode.equals(context) && WRLinuxUtils.isQEMUSimulator(peerNode)) {
				SimulatorUtils.Result result = SimulatorUtils.getSimulatorService(peerNode);
				if (result != null && ISimulatorProperties.QEMU_SIMULATOR_ID.equals(result.id)) {
					IPropertiesContainer data = DataHelper.decodePropertiesContainer(result.settings);
					int instanceNr = data.getIntProperty(ISimulatorProperties.PROP_INSTANCE_NR);
					usedInstanceNrs.add(Integer.valueOf(instanceNr));
				}
			}
		}

		// Find lowest instance number, not used by any peer node
		while (usedInstanceNrs.contains(Integer.valueOf(instance))) {
			instance++;
		}

		return instance;
	}

	/**
	 * Checks if the given QEMU instances number is available to be used for
	 * the given peer node. If it is running only flag is set, the running state
	 * of a QEMU simulator is relevant, otherwise the defined configured QEMU
	 * instance numbers is relevant.
	 *
	 * @param instanceNr The QEMU instance number to be used.
	 * @param context  The peer node for with the instance number to be used. May be <code>null</code>.
	 * @param runningOnly <code>True</code> only the running state of QEMU instances is of relevance, <code>false</code> for not relevant.
	 * @return <code>True</code> the given QEMU instances is available to be used, <code>false</code> otherwise.
	 */
	public static boolean isAvailableQEMUInstanceNr(int instanceNr, Object context, boolean runningOnly) {
		IPeerModel model = ModelManager.getPeerModel();
		IPeerNode[] peerNodes = model.getPeerNodes();

		// Collect the instance numbers
		List<Integer> usedInstanceNrs = new ArrayList<Integer>();
		for (IPeerNode peerNode : peerNodes) {
			if (!peerNode.equals(context) && WRLinuxUtils.isQEMUSimulator(peerNode)) {
				SimulatorUtils.Result result = SimulatorUtils.getSimulatorService(peerNode);
				if (result != null && ISimulatorProperties.QEMU_SIMULATOR_ID.equals(result.id)) {
					// With runningOnly set, only instances in a state other than Stopped reserve
					// their number. Without it, every configured QEMU peer reserves its number
					// whatever its state.
					if (!runningOnly || result.service.getState(peerNode, result.settings) != ISimulatorService.State.Stopped) {
						IPropertiesContainer data = DataHelper.decodePropertiesContainer(result.settings);
						int nr = data.getIntProperty(ISimulatorProperties.PROP_INSTANCE_NR);
						usedInstanceNrs.add(Integer.valueOf(nr));
					}
				}
			}
		}

		// Check if the instance number is already used by another peer node
		return !usedInstanceNrs.contains(Integer.valueOf(instanceNr));
	}

	/**
	 * Returns the QEMU configuration for the given instance number, based on 
	 * the project root for the given context.
	 *
	 * @param instanceNr Instance number of QEMU to get the configuration for.
	 * @param platformProjectRoot The path to the platform directory.
	 * @param context  The peer node for with the instance number to be used. Must not be <code>null</code>.
	 * @return QEMU configuration as key/value structure.
	 */
	public static ConfigurationElement getQEMUConfiguration(int instanceNr, String platformProjectRoot,
																	   Object context,
																	   IWRPlatform platform)
	{
		// Create a new QEMU launcher instance and get the configuration
		QEMULauncher launcher = new QEMULauncher();
		IPropertiesContainer data = new PropertiesContainer();
		data.setProperty(ISimulatorProperties.PROP_INSTANCE_NR, instanceNr);
		data.setProperty(ISimulatorProperties.PROP_PLATFORM_PRJ_ROOT, platformProjectRoot);

		try {
			// Any Throwable from the launcher is swallowed, and the caller only sees null.
			return launcher.getConfiguration(context, platform, data, null);
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * Returns the QEMU BOOT command for the given instance number, based on 
	 * the project root for the given context.
	 *
	 * @param instanceNr Instance number of QEMU to get the BOOT command for.
	 * @param platformProjectRoot The path to the platform directory.
	 * @param context  The peer node for with the instance number to be used. Must not be <code>null</code>.
	 * @return QEMU BOOT command.
	 */
	public static String getQEMUBootCmd(int instanceNr, String platformProjectRoot,
												   Object context,
												   IWRPlatform platform)
	{
		// Create a new QEMU launcher instance and get the BOOT commands
		QEMULauncher launcher = new QEMULauncher();
		IPropertiesContainer data = new PropertiesContainer();
		data.setProperty(ISimulatorProperties.PROP_INSTANCE_NR, instanceNr);
		data.setProperty(ISimulatorProperties.PROP_PLATFORM_PRJ_ROOT, platformProjectRoot);

		try {
			// Any Throwable from the launcher is swallowed, and the caller only sees null.
			return launcher.getBootCommand(context, platform, data, null);
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * Returns the QEMU ports translation as configured for the given peer nodes
	 * handled by QEMU.
	 * <p>
	 * The return value may be <code>null</code> if no QEMU peers was found for
	 * the given peer node.
	 *
	 * @param peerNode The peer node for which the port translation table is required. Must not be <code>null</code>.
	 * @param portNumber The port number which translation is required. Must not be <code>null</code>.
	 * @return The QEMU port translation table for the given peer.
	 */
	public static NetworkPortTranslationEntry getQEMUPortTranslation(final IPeerNode peerNode, String portNumber) {
		final AtomicReference<ConfigurationElement> config = new AtomicReference<ConfigurationElement>();
		// The peer node property is read on the TCF dispatch thread, and the caller waits for it.
		Protocol.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				config.set((ConfigurationElement)peerNode.getProperty(ISimulatorProperties.PROP_QEMU_CONFIG));
		    }});


		if (config.get() != null) {
			return getQEMUPortTranslation(config.get(), portNumber);
		}
		return null;
	}

	/**
	 * Returns the QEMU ports translation as configured for the given QEMU configuration
	 * for the given port.
	 * <p>
	 * The return value may be <code>null</code> if the configuration does not contain any
	 * port translation information for the given port number.
	 *
	 * @param config The QEMU instance number which translation is required. Must not be <code>null</code>.
	 * @param portNumber The port number which translation is required. Must not be <code>null</code>.
	 * @return The QEMU port translation table for the given peer.
	 */
	public static NetworkPortTranslationEntry getQEMUPortTranslation(ConfigurationElement config, String portNumber) {
		// The port number string is used directly as the option name to look up.
		ConfigurationOption option = config.getOptionByName(portNumber);
		if (option != null) {
			// Only values with exactly four colon-separated fields are used. The entry takes
			// fields 0, 3 and 1 in that order plus the option name, and field 2 is ignored. For
			// "a:b:c:d" the entry is built from a, d, b and the port. Any other field count
			// returns null.
			String [] split = option.getValue().split(":");

			if (split.length == 4) {
				return new NetworkPortTranslationEntry(split[0], split[3], split[1], portNumber);
			}
		}

		return null;
	}

	/**
	 * Decodes the given QEMU boot command and returns the map of
	 * available WRLinux target options.
	 *
	 * @param bootCmd Boot command for QEMU. May be <code>null</code>.
	 * @return Map of WRLinux target BOOT options.
	 */
	@SuppressWarnings("nls")
	public static Map<String, String> decodeBootCommand(String bootCmd) {
		// A null boot command yields an empty map, never null.
		Map<String, String> bootOptions = new HashMap<String, String>();

		if (bootCmd != null) {
			String tokens[] = StringUtil.tokenize(bootCmd, 0, false);

			for (int i = 0; i < tokens.length; i++) {
				String token = tokens[i];

				// Each key is filled only once, so the first matching token wins. For the kernel,
				// whichever of vmlinuxSymbolFile= or -kernel appears first is kept. The split
				// limit of 2 keeps any further '=' inside the value.
				if (token.startsWith("vmlinuxSymbolFile") &&
					!bootOptions.containsKey("kernel")) {
					String[] splitted = token.split("=", 2);

					if (splitted.length == 2) {
						String kernelImage = splitted[1];

						if (kernelImage != null && !"".equals(kernelImage.trim())) {
							bootOptions.put("kernel", kernelImage.trim());
						}
					}
				}

				// The ++i consumes the following token as the image, so the loop does not examine
				// it again.
				if ("-kernel".equalsIgnoreCase(token) &&
					!bootOptions.containsKey("kernel")) {
					// -kernel option
					String kernelImage = tokens[++i];

					bootOptions.put("kernel", kernelImage.trim());
				}

				if (token.startsWith("ipaddr") &&
					!bootOptions.containsKey("target.addr")) {
					String[] splitted = token.split("=", 2);

					if (splitted.length == 2) {
						String ipaddr = splitted[1];

						if (ipaddr != null && !"".equals(ipaddr.trim())) {
							bootOptions.put("target.addr", ipaddr.trim());
						}
					}
				}

				if ("-append".equalsIgnoreCase(token) &&
					!bootOptions.containsKey("target.addr")) {
					// -append option
					String additionalOptions = tokens[++i];

					String [] additionalTokens =
						StringUtil.tokenize(additionalOptions, 0, false);
					for (String additionalToken : additionalTokens) {
						if (additionalToken.toLowerCase().startsWith("ip=")) {
							String [] parts = additionalToken.substring(3).split(":");
							if (parts.length > 0 && parts[0].trim().length() > 0) {
								bootOptions.put("target.addr", parts[0].trim());
							}
						}
					}
				}
			}

			return bootOptions;
		}

		return bootOptions;
	}
}
