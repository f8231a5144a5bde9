/*
 * Installs, upgrades and uninstalls the diagnostics component on top of a shared base installer.
 * The constructor sets the base class's identity fields, and checkDependencies and unInstall
 * simply wrap the inherited versions. runinstall first runs the base install and, on upgrade,
 * removes leftover files and runs the ol1xunin and ol2xunin steps. It then does the platform steps
 * for system type 1 or 4 and fills placeholder tags in four text files through
 * modifyOLDPropsFiles. The main method maps command-line flags onto these calls.
 */
package tools.install;

import java.io.File;
import java.util.Locale;

import tools.install.containers.OSFile;
import tools.install.engines.Debug;
import tools.install.engines.Inimodifier;
import tools.install.engines.InstallCriticalException;
import tools.install.engines.OMAInstallUtils;
import tools.install.engines.OMARegistry;
import tools.install.engines.Omjrmv;

/**
 * Adds the diagnostics-specific steps around the inherited checkDependencies, runinstall and
 * unInstall, working through inherited fields such as bUpgrade, iSystemType, omiUtils,
 * lInstallLog, sSystemID and sDestinationPath.
 */
public class OLDiagsInstall extends OMABASEInstall implements InstallInterface {

	/**
	 * Holds the language code that runinstall reads from a system property. It is empty until
	 * then, and null if the property is unset. Only modifyOLDPropsFiles reads it, and only when
	 * the system type is 4.
	 */
	private String installationLang = "";
	
    /**
     * Constructor:
     *
     * All classes which implemnt the Install interface must have an empty (arguement
     * less) constructor which is available as a public object.
     */
	public OLDiagsInstall() {
		// These inherited fields are assigned only here, so every instance, including the one main
		// creates, carries them before any inherited method runs.
		super.INSTALLATIONNAME = "oldiags";
		super.INSTALLINI = "OLDiagsInst.ini";
		super.UNINSTALLDISPLAYSTRING = "Diagnostic Service";
		super.INSTALLJARNAME = "omdginst.jar";
		super.INSTALLAUTRYDBID = 5;
		super.OMADISPLAYSTRING = "Diagnostic Service";
	}

	

	/**
	 * Function: checkDependencies() -- PUBLIC
	 *
	 * Generic installation dependencies for OLDiags.
	 * Delegates to the super class checkDependencies().
	 *
	 */
	public void checkDependencies(String sOMAInstallPath, String sSourcePath ) 
		
	{
		Debug.out("OLDiagsInstall", "checkDependencies", "Calling super class checkDependencies() with sOMAInstallPath=<"+sOMAInstallPath + ">, sSourcePath=<" +sSourcePath+">", 9 );

		// The extra arguments "0" and null go to the four-argument base overload unchanged.
		super.checkDependencies(sOMAInstallPath, sSourcePath, "0", null );

		Debug.out("OLDiagsInstall", "checkDependencies", "Finished super class checkDependencies()", 9 );


	}



	/**
	 * Function: runinstall() -- PUBLIC
	 *
	 * Runs the super class runinstall() and then performs the OLDiags
	 * specific installation steps.
	 *
	 * @throws InstallCriticalException If the system type is not supported or
	 *         the properties files can't be modified.
	 *
	 */
	public void runinstall(String sSourcePath, String sDestPath) 
		throws InstallCriticalException
	{
		Debug.out("OLDiagsInstall", "runinstall", "Calling super class runinstall", 9);

		super.runinstall(sSourcePath, sDestPath);

		Debug.out("OLDiagsInstall", "runinstall", "Finished super class runinstall, now performing custom installation...", 9);

			if(bUpgrade)
			{
				// will remove files left by 2.x when upgrading
				Debug.out("OLDiagsInstall", "runinstall", "Removing OLD2.x files for upgrade", 9);
				String resultFilePath = "";
				String scheduleFilePath = "";
				String difflogFilePath = "";
				String configFilePath = "";
				if (iSystemType == 1 )
				{
					resultFilePath = omiUtils.convertToWindowsFilePath(sDestPath) + "\\oldiags\\log\\result.xml";
					scheduleFilePath = omiUtils.convertToWindowsFilePath(sDestPath) + "\\oldiags\\schedule.xml";
					difflogFilePath = omiUtils.convertToWindowsFilePath(sDestPath) + "\\oldiags\\log\\difflog.xml";
					configFilePath = omiUtils.convertToWindowsFilePath(sDestPath) + "\\oldiags\\config.xml";
				}
				else if (iSystemType == 4 )
				{
					resultFilePath = sDestPath + "/oldiags/log/result.xml";
					scheduleFilePath = sDestPath + "/oldiags/schedule.xml";
					difflogFilePath = sDestPath + "/oldiags/log/difflog.xml";
					configFilePath = sDestPath + "/oldiags/config.xml";
				}
				
				// remove result.xml file
				try{
					File toRemove = new File(resultFilePath);
					if(toRemove.exists())
					{
						boolean status = toRemove.delete();
						Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\log\\result.xml, status = " + (status ? "Successful" : "Failed"), 3);
					}									
				}catch(SecurityException se)
				{
					Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\log\\result.xml Exception = " + se.getMessage(), 9);
				}
				
				// remove schedule.xml file
				try{
					File toRemove = new File(scheduleFilePath);
					if(toRemove.exists())
					{
						boolean status = toRemove.delete();
						Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\schedule.xml, status = " + (status ? "Successful" : "Failed"), 3);
					}									
				}catch(SecurityException se)
				{
					Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\schedule.xml Exception = " + se.getMessage(), 9);
				}
				
				// remove difflog.xml file
				try{
					File toRemove = new File(difflogFilePath);
					if(toRemove.exists())
					{
						boolean status = toRemove.delete();
						Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\log\\difflog.xml, status = " + (status ? "Successful" : "Failed"), 3);
					}									
				}catch(SecurityException se)
				{
					Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\log\\difflog.xml Exception = " + se.getMessage(), 9);
				}
				
				// remove config.xml file
				try{
					File toRemove = new File(configFilePath);
					if(toRemove.exists())
					{
						boolean status = toRemove.delete();
						Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\config.xml, status = " + (status ? "Successful" : "Failed"), 3);
					}									
				}catch(SecurityException se)
				{
					Debug.out("OLDiagsInstall", "runinstall", "[Upgrade] Removing \\oldiags\\config.xml Exception = " + se.getMessage(), 9);
				}
				
				// This cleanup runs on system type 1 only. Each block copies an .oil file from the
				// source directory into the Windows directory and then runs Omjrmv with the
				// matching name. Each block is skipped when the source path is null or empty. Any
				// exception is logged and ignored.
				if(iSystemType == 1 )
				{
					//Perfom cleanup for OLD 1.x unintsall
					try{
							OMAInstallUtils util = new OMAInstallUtils(lInstallLog);
							OMARegistry registry = new OMARegistry();
						    String winDir = registry.getWindowsDir();
							if(sSourcePath != null && !"".equals(sSourcePath))
							{
								String oilSource = sSourcePath + "\\" +"ol1xunin.oil";
								Debug.out("OLDiagsInstall", "runinstall", "[Upgrade 1.x] Win dir - " + winDir, 3);
								Debug.out("OLDiagsInstall", "runinstall", "[Upgrade 1.x] OIL source - " + oilSource, 3);
								util.copyFile(oilSource,winDir);
								Omjrmv del = new Omjrmv("ol1xunin");
								del.runDelete();
							}
						} catch (Exception ex) {
							Debug.out("OLDiagsInstall", "runinstall", "[Upgrade 1.x] OLD 1.x Cleanup (best effort) : " + ex.getMessage(), 1);
						}
						
					//Perfom cleanup for OLD 2.x unintsall
					try{
						OMAInstallUtils util = new OMAInstallUtils(lInstallLog);
						OMARegistry registry = new OMARegistry();
					    String winDir = registry.getWindowsDir();
						if(sSourcePath != null && !"".equals(sSourcePath))
						{
							String oilSource = sSourcePath + "\\" +"ol2xunin.oil";
							Debug.out("OLDiagsInstall", "runinstall", "[Upgrade 2.x] Win dir - " + winDir, 3);
							Debug.out("OLDiagsInstall", "runinstall", "[Upgrade 2.x] OIL source - " + oilSource, 3);
							util.copyFile(oilSource,winDir);
							Omjrmv del = new Omjrmv("ol2xunin");
							del.runDelete();
						}
						} catch (Exception ex) {
							Debug.out("OLDiagsInstall", "runinstall", "[Upgrade 2.x] OLD2.x Cleanup (best effort) : " + ex.getMessage(), 1);
						}
				}// END OF Perfom cleanup for OLD 1.x/2.x unintsall
			}// END OF if(bUpgrade)
			// modifyOLDPropsFiles reads installationLang, so it is read before any file is
			// processed (omdiag.sh on system type 4 included).
			installationLang = System.getProperty("installtime.defaultlocale.language");
			if(installationLang != null && !"".equals(installationLang))
				Debug.out("OLDiagInstall", "runinstall", "Installation language setting (from Autry) - " + installationLang, 3);
			else
				Debug.out("OLDiagInstall", "runinstall", "Installation language setting is null", 3);

			// Types 1 and 4 are the only accepted system types. Any other value throws here, after
			// the upgrade cleanup above has already run.
			if ( iSystemType == 1 )
			{
				//Copy response file to %InstDir%\xslroot\oma\cli.
				OMARegistry registry = new OMARegistry();
				// The copy uses the short form of the destination path from getShortFromLong for
				// both source and target. The delete below uses the long form of the same path.
				String clipResponse = registry.getShortFromLong(omiUtils.convertToWindowsFilePath(sDestPath))+"\\oldiags\\olhlp.xsl";

				String omaCLIDir = registry.getShortFromLong(omiUtils.convertToWindowsFilePath(sDestPath)) + "\\xslroot\\oma\\cli";
				omiUtils.copyFile(clipResponse, omaCLIDir);
				
				// delete the file from extracted location %InstDir%\oldiags
				try
				{
					String filePath = omiUtils.convertToWindowsFilePath(sDestPath) + "\\oldiags\\olhlp.xsl";
					File toRemove = new File(filePath);
					
					// There is no exists check here, so a missing file only logs Failed.
					boolean status = toRemove.delete();
					Debug.out("OLDiagsInstall", "runinstall", "Removing \\oldiags\\olhlp.xsl, status = " + (status ? "Successful" : "Failed"), 3);
				}					
				catch(SecurityException se)
				{
					Debug.out("OLDiagsInstall", "runinstall", "Removing \\oldiags\\olhlp.xsl, Exception = " + se.getMessage(), 9);
				}
				// The copied file is recorded in the install log at its new location.
				lInstallLog.addFile(omaCLIDir+"\\olhlp.xsl");
				//End of copy response file to %InstDir%\xslroot\oma\cli.
			}
			else if ( iSystemType == 4 )
			{
				OMAInstallUtils util = new OMAInstallUtils(lInstallLog);
				// This throws InstallCriticalException if omdiag.sh is missing, which stops the
				// install before any of the commands below run.
				modifyOLDPropsFiles(sDestPath+"/oldiags/bin/omdiag.sh", false);
				// setrights.sh receives the destination path as its argument and is then removed
				// with rm -f, which does not complain if the file is already gone.
				util.executeRuntimeCommand(sDestPath+"/oldiags/setrights.sh "+sDestPath);
				util.executeRuntimeCommand("rm -f "+sDestPath+"/oldiags/setrights.sh");
				// No command result is checked, so the link path is added to the install log
				// whatever the outcome of ln.
				util.executeRuntimeCommand("ln -s "+sDestPath+"/oldiags/bin/omdiag.sh /usr/bin/omdiag");
				lInstallLog.addFile("/usr/bin/omdiag");
				
				//Copy response file to $InstDir/xslroot/oma/cli.
				String clipResponse = sDestPath+"/oldiags/olhlp.xsl";
				String omaCLIDir = sDestPath + "/xslroot/oma/cli";
				omiUtils.copyFile(clipResponse, omaCLIDir);
				// Unlike the Windows branch, the extracted olhlp.xsl is removed with a shell rm -f
				// rather than File.delete.
				util.executeRuntimeCommand("rm -f "+sDestPath+"/oldiags/olhlp.xsl");
				lInstallLog.addFile(omaCLIDir+"/olhlp.xsl");
				//End of copy response file to $InstDir/xslroot/oma/cli.
				
				//RAID device files configuration
				String makedevScript = sDestPath+"/oldiags/MAKEDEV.sh";
				Debug.out("OLDiagsInstall", "runinstall", "Running RAID device configuration (ROGERS)", 3);
				util.executeRuntimeCommand(makedevScript);
				Debug.out("OLDiagsInstall", "runinstall", "Finished RAID device configuration (ROGERS)", 3);
			}
			else
			{
				Debug.out("OLDiagInstall", "runinstall", "OLDiags doesn't support this system type - " + iSystemType, 1);
				throw new InstallCriticalException("OLDiags doesn't support this system type - " + iSystemType);
			}

			// These three files are handled on both supported platforms with forward-slash paths
			// built from sDestPath. Each call throws if its file is missing or the system ID is
			// unusable, which leaves the files after it untouched.
			modifyOLDPropsFiles(sDestPath+"/oldiags/lib/DiagnosticEngine.properties", false);
			modifyOLDPropsFiles(sDestPath+"/oldiags/lib/DiagController.properties", false);
			modifyOLDPropsFiles(sDestPath+"/oldiags/bin/diagctrl.cfg", false);
	}


	/**
	 * Function: unInstall() -- PUBLIC
	 *
	 * Delegates to the super class unInstall().
	 *
	 */
	public void unInstall() {
		Debug.out("OLDiagsInstall", "unInstall", "Calling super class unInstall()...", 9);

		super.unInstall();

		Debug.out("OLDiagsInstall", "unInstall", "Finished super class unInstall().", 9);
	}






	/**
	 * Function: modifyOLDPropsFiles() -- PRIVATE
	 *
	 * This function replaces the install directory, script extension, machine ID
	 * and installation locale tags inside the properties files.
	 *
	 * @param  sFilePath		path to the properties file
	 * @param  isWindowsPath 	flag whether the replaced paths are converted to Windows format
	 *
	 * @throws InstallCriticalException If can't modify properties files.
	 *
	 */
	private void modifyOLDPropsFiles(String sFilePath, boolean isWindowsPath) 
		throws InstallCriticalException
	{
		Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "Entering method with sFilePath = <"+sFilePath+">", 9);
		// Every call from runinstall comes after the system type has been checked as 1 or 4, so
		// one of the two branches below always sets this.
		String sOpenManageInstallDir="";
		OSFile osfFile = new OSFile(sFilePath);

		// The existence check runs first, so a missing file aborts before an Inimodifier is
		// created for it.
		if(!osfFile.exists() ) {
			Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "File does not exist: "+sFilePath, 1);
			throw new InstallCriticalException("File does not exist : "+sFilePath);
		}


		Inimodifier iniMod = new Inimodifier(sFilePath);


		if (iSystemType == 1)
		{
			OMARegistry registry = new OMARegistry();
			// This uses the inherited sDestinationPath, not the path passed to runinstall. On
			// Windows it is converted to its short form.
			sOpenManageInstallDir = registry.getShortFromLong(sDestinationPath);
			iniMod.replaceTagWithText("<SCRIPT_EXTENSION>", "bat");
			
		}
		else if (iSystemType == 4)
		{
			sOpenManageInstallDir = sDestinationPath;
			iniMod.replaceTagWithText("<SCRIPT_EXTENSION>", "sh");
		}
		// Only the value true, in any letter case, enables forcing. Any other value, or no value,
		// makes a missing system ID fatal.
		String forceInstall = System.getProperty("oldiags.forceinstall");
		Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "sSystemID from super class - "+sSystemID, 3);

		// The method proceeds when a system ID is present or forcing is on. Otherwise the final
		// else branch throws.
		if( (sSystemID != null && !"".equals(sSystemID)) ||
			"true".equalsIgnoreCase(forceInstall) )
		{
			StringBuffer buffer = new StringBuffer();
			if(sSystemID != null && !"".equals(sSystemID))
			{
				try {

					// The ID is read as hexadecimal and written in decimal, so "1A" becomes 26 and
					// "FF" becomes 255. A value past the int range, such as nine hex digits,
					// throws NumberFormatException, which becomes a critical error.
					int iSID = Integer.parseInt(sSystemID, 16);
					buffer.append(iSID);

				} catch(NumberFormatException nfe) {
					Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "Exception in parsing sSystemID("+sSystemID+") : "+nfe.getMessage(), 9 );

					throw new InstallCriticalException("OLDiagsInstall : system ID is not a valid hex");
				}
			}
			else
			{
				Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "Force Installing OLDiags. Setting empty system ID to 255", 3);
				// This assigns the inherited field, so later calls for the other files take the
				// parse branch and turn "1" into 1.
				sSystemID = "1";
				buffer.append(sSystemID);
			}

			// Windows conversion applies only when the caller asks for it. With isWindowsPath
			// false, Windows installs also get forward-slash paths, built from the short install
			// directory.
			if (iSystemType == 1 && isWindowsPath )
			{
				Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "sOpenManageInstallDir = " + omiUtils.convertToWindowsFilePath(sOpenManageInstallDir), 9);
	
				iniMod.replaceTagWithText("<INSTALL_DIR>", omiUtils.convertToWindowsFilePath(sOpenManageInstallDir + "/oldiags"));
				iniMod.replaceTagWithText("<WWW_INSTALL_DIR>", omiUtils.convertToWindowsFilePath(sOpenManageInstallDir +"/wwwroot/oldiags"));
				iniMod.replaceTagWithText("<HELP_INSTALL_DIR>", omiUtils.convertToWindowsFilePath(sOpenManageInstallDir +"/wwwroot/help/oldiags"));
				iniMod.replaceTagWithText("<XSL_INSTALL_DIR>", omiUtils.convertToWindowsFilePath(sOpenManageInstallDir +"/xslroot/oldiags"));

				iniMod.replaceTagWithText("<OMA_INSTALL_DIR>", omiUtils.convertToWindowsFilePath(sOpenManageInstallDir +"/oma"));
				iniMod.replaceTagWithText("<JRE_INSTALL_DIR>", omiUtils.convertToWindowsFilePath(sOpenManageInstallDir +"/jre"));
	
				iniMod.replaceTagWithText("<MACHINE_ID>", buffer.toString());
			}
			else
			{
					// The directory tags and MACHINE_ID get the same values as in the branch
					// above, without path conversion.
					Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "sOpenManageInstallDir = " + sOpenManageInstallDir, 9);
					iniMod.replaceTagWithText("<INSTALL_DIR>", sOpenManageInstallDir + "/oldiags");
					iniMod.replaceTagWithText("<WWW_INSTALL_DIR>", sOpenManageInstallDir + "/wwwroot/oldiags");
					iniMod.replaceTagWithText("<HELP_INSTALL_DIR>", sOpenManageInstallDir + "/wwwroot/help/oldiags");
					iniMod.replaceTagWithText("<XSL_INSTALL_DIR>", sOpenManageInstallDir + "/xslroot/oldiags");

					iniMod.replaceTagWithText("<OMA_INSTALL_DIR>", sOpenManageInstallDir + "/oma");
					iniMod.replaceTagWithText("<JRE_INSTALL_DIR>", sOpenManageInstallDir + "/jre");
	
					iniMod.replaceTagWithText("<MACHINE_ID>", buffer.toString());
					
				// only Chinese and Japanese installations get a locale setting
				if(iSystemType == 4 && installationLang != null && !"".equals(installationLang)){
					// Locale.CHINESE and Locale.JAPANESE give "zh" and "ja". The match ignores
					// case, so "JA" is written unchanged as "JA", while "de" or any other code
					// clears the tag.
					if( installationLang.equalsIgnoreCase(Locale.CHINESE.getLanguage()) || installationLang.equalsIgnoreCase(Locale.JAPANESE.getLanguage()))
						iniMod.replaceTagWithText("<INSTALLATION_LOCALE>", installationLang);
					else
						iniMod.replaceTagWithText("<INSTALLATION_LOCALE>", "");
				}else{
					// On system type 1, or when no language was read, the tag is cleared, so no
					// placeholder remains in the file.
					iniMod.replaceTagWithText("<INSTALLATION_LOCALE>", "");
				}
			}
			// flush is reached only after every tag has been replaced. The throwing paths above
			// leave the method before it.
			iniMod.flush();
		}
		else
		{
			// This branch runs only when sSystemID is null or empty and forcing is off.
			Debug.out("OLDiagsInstall", "modifyOLDPropsFiles", "sSystemID in super class is null or empty. Cannot proceed without a valid system ID", 1 );

			throw new InstallCriticalException("OLDiagsInstall : system ID is null or empty");
		}
	}






	/**
	 * Function: main() -- STATIC/PUBLIC
	 *
	 * Command line entry point: -u uninstalls, -i <dest> installs,
	 * -ic <dest> <source> installs from the given source path.
	 *
	 */
	public static void main(String args[])
	{
		OLDiagsInstall inst = new OLDiagsInstall();
		try
		{
			// A missing args[0], or a missing path after -i or -ic, raises
			// ArrayIndexOutOfBoundsException, which prints usage. An unrecognized first argument
			// does nothing.
			if (args[0].equalsIgnoreCase("-u"))
			{
				inst.unInstall();
			}
			else if (args[0].equalsIgnoreCase("-i"))
			{
				String sDestPath = args[1];
				// -i passes a null source path. -ic takes the destination before the source on the
				// command line but passes the source first to install.
				inst.install(null, sDestPath);
			}
			else if (args[0].equalsIgnoreCase("-ic"))
			{
				String sDestPath = args[1];
				String sSourcePath = args[2];
				inst.install(sSourcePath, sDestPath);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			usage();
		}
	}

} // class
