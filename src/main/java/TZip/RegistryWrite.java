/*
 * Adds Windows Explorer context-menu entries that start T-Downsizer on folders and files and
 * T-Restorizer on archive extensions. associateDialog checks the Java version and the OS, asks for
 * the jar and javaw paths in a modal dialog, writes a temporary .reg file and imports it silently
 * with regedit. writeRegFileToAssociateJZipWithFolders builds that file's text, calling
 * associateWith once per archive extension, and associateWith reads the live registry to decide
 * whether to add a verb to an existing file class or create one.
 */
package TZip;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import quarevik.WinRegModel;
import quarevik.WinRegNode;

import utils.CloseControlPanel;
import utils.FileField;
import utils.GridLayout3;

public class RegistryWrite
{
	// Associations are written under HKEY_LOCAL_MACHINE\SOFTWARE\Classes

	
	public static void associateDialog(JFrame owner) throws Exception
	{
		// Compared as plain strings, so the check relies on version strings ordering like "1.5.0".
		String jdkVers= System.getProperty("java.version");
		if (jdkVers.compareToIgnoreCase("1.5.0")<0)
		{
			JOptionPane.showMessageDialog(null,"Error: java version must be at least 1.5");
			return;
		}
		
		String os= System.getProperty("os.name");
		if (!os.startsWith("Windows"))
		{
			JOptionPane.showMessageDialog(null, "Error: this function only works on Windows");
			return;
		}
		
		
		final JDialog d= new JDialog(owner, "Windows Explorer File Association", true);
		d.getContentPane().setLayout(new BorderLayout());
		JTextArea message= new JTextArea("This will create associations in the Windows file explorer \n\n"+
						"  1) T-Restorizer to open  .zip, .ezip, .pack200, .bz2, .gz and .jar files;\n" +
						"  2) T-Downsizer to compress files and folders.\n\n" +
						"Existing associations will not be lost, the above actions are just added\n"+
						"to existing filetypes.\n");
		message.setEditable(false);
		message.setBorder(new EmptyBorder(5, 5, 5, 5));
		d.getContentPane().add(message, BorderLayout.NORTH);
		CloseControlPanel ccp= new CloseControlPanel(d, true, true);
		d.getContentPane().add(ccp, BorderLayout.SOUTH);
		JPanel p= new JPanel();
		d.getContentPane().add(p, BorderLayout.CENTER);
		GridLayout3 grid= new GridLayout3(2, p);
		
		grid.add("Location of TRestorizer.jar: ");
		// A relative name, so the suggested path resolves against the current working directory;
		// the user can change it.
		File trestorizerFile= new File("TRestorizer.jar");
		FileField ff1= new FileField(trestorizerFile.getAbsolutePath(), false, JFileChooser.FILES_ONLY, "Location of TRestorizer.jar", 25);
		grid.add(ff1);
		
		// Suggests javaw.exe in the bin folder of the running JVM's java.home as the default
		// launcher.
		File javawExeFile= new File(System.getProperty("java.home"), "\\bin\\javaw.exe");
		FileField ff2= new FileField(javawExeFile.getAbsolutePath(), false, JFileChooser.FILES_ONLY, "javaw executable (1.5+)", 25);
		grid.add("Java executable (1.5+): ");
		grid.add(ff2);
		
		d.pack();
		d.setLocationRelativeTo(d.getOwner());
		d.setVisible(true);

		// Nothing is written when the user cancels the dialog.
		if (ccp.cancelled)
			return;
		
		File restorizerJar= ff1.getPath();
		if (!restorizerJar.exists())
		{
			JOptionPane.showMessageDialog(null, "Error: File TRestorizer.jar not found: "+restorizerJar.getAbsolutePath());
			return;
		}
		
		File javawExe= ff2.getPath();
		if (!javawExe.exists())
		{
			JOptionPane.showMessageDialog(null, "Error: File javaw.exe not found: "+ff2.getPath().getAbsolutePath());
			return;
		}

		// The .reg file goes to the system temp folder and is deleted in the finally block below.
		File regFile= File.createTempFile("regedittemp", ".reg");
		writeRegFileToAssociateJZipWithFolders(regFile, "Create a zip archive with T-Downsizer", "Create a zip archive with T-Downsizer", "Open with T-Restorizer", restorizerJar, javawExe);

		// regedit's /S switch imports without confirmation prompts, so failure is only seen
		// through the exit code.
		Process proc= Runtime.getRuntime().exec(new String[]{"regedit.exe", "/S",  regFile.getAbsolutePath()});
		try
		{
			// Blocks the calling thread until regedit ends; a non-zero exit code or an interrupt
			// reaches the catch, which shows the privileges message.
			proc.waitFor(); 	// wait, this may take a while !!
			if (proc.exitValue()!=0)
				throw new Exception("RegEdit bad exit code: "+proc.exitValue()+". File associations may have fail ?");
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error: the association has failed. Make sure that you have enough privileges to write\n"+
									"in the registry. Key HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes.");
		}
		finally
		{
			// If the file cannot be deleted now, for example while still held open, deletion is
			// scheduled for JVM exit.
			if (!regFile.delete())
				regFile.deleteOnExit();
		}
	}

	public static void main(String[] args) throws Exception
	{
		try
		{
			associateDialog(null);
			// Exits explicitly after the dialog closes; if associateDialog throws, the trace is
			// printed and exit is skipped.
			System.exit(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Makes a path fit inside a .reg string value: forward slashes become backslashes and each
	 * backslash is then doubled, e.g. "C:/a/b.jar" becomes "C:\\a\\b.jar" in the file.
	 */
	public static String convertToDoubleBackSlashesSeparators(String str)
	{
		// In the replaceAll call the regex matches one backslash and the replacement text stands
		// for two literal backslashes.
		return str.replace('/', '\\').replaceAll("\\\\", "\\\\\\\\");
	}

	private static void writeRegFileToAssociateJZipWithFolders(File regFile, String folderVerb, String fileVerb, String openVerb, File restorizerJar, File javaDotExe) throws Exception
	{
		FileOutputStream out= null;		
		
		String jpath= convertToDoubleBackSlashesSeparators(restorizerJar.getAbsolutePath());
		// Paths with spaces get escaped quotes, \" in the .reg text, so the stored command keeps
		// the path as one argument.
		if (jpath.indexOf(" ")>=0)
			jpath= "\\\""+jpath+"\\\"";
			
		// Returns before creating the output file when the executable is missing.
		if (!javaDotExe.exists())
		{
			System.out.println("Java exe not found at "+javaDotExe.getAbsolutePath());
			return;
		}
		
		String jdotexe= convertToDoubleBackSlashesSeparators(javaDotExe.getAbsolutePath());
		if (jdotexe.indexOf(" ")>=0)
			jdotexe= "\\\""+jdotexe+"\\\"";

		try
		{
			if (!regFile.getParentFile().exists())
				regFile.getParentFile().mkdirs();

			out= new FileOutputStream(regFile);
			PrintStream p= new PrintStream(out);
			
			p.println("Windows Registry Editor Version 5.00");
			// Folder and "all files" verbs both run the TDownsizer class from the jar's class
			// path, passing the clicked item as a quoted %1 argument.
			String com_=  "@=\""+jdotexe+" -cp .;"+jpath+" TDownsizer \\\"%1\\\"\"";
			
			p.println(""); p.println("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\Folder\\shell\\"+folderVerb+"]");
			p.println("@=\""+folderVerb+"\""); p.println("");
			p.println("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\Folder\\shell\\"+folderVerb+"\\command]");
			p.println(com_); p.println("");
			
			p.println(""); p.println("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\*\\shell\\"+fileVerb+"]");
			p.println("@=\""+fileVerb+"\""); p.println("");
			p.println("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\*\\shell\\"+fileVerb+"\\command]");
			p.println(com_); p.println("");

			// Archive extensions instead launch the jar through -jar, again with the clicked file
			// as a quoted %1.
			com_=  "@=\""+jdotexe+" -jar "+jpath+" \\\"%1\\\"\"";
			p.println( associateWith(".zip", com_) );
			p.println( associateWith(".jar", com_) );
			p.println( associateWith(".ezip", com_) );
			p.println( associateWith(".gzip", com_) );
			p.println( associateWith(".gz", com_) );
			p.println( associateWith(".bzip2", com_) );
			p.println( associateWith(".bz2", com_) );
			p.println( associateWith(".pack", com_) );
			p.println( associateWith(".pack200", com_) );
			
			// A write error is thrown, so the caller does not pass a partial file to regedit.
			p.close();
			if (p.checkError())
				throw new Exception("Cannot write "+regFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Also closes the stream when an exception was thrown before the PrintStream was
			// closed.
			if (out!=null)
				try { out.close(); } catch(Exception e) {}
		}
	}

	
	/**
	 * Reads HKLM\SOFTWARE\Classes\<ext>. If the key exists and names a class in its default value,
	 * an "Open with" verb is added under that class, with surrounding quotes stripped, so the
	 * current default action is kept. Otherwise the extension is pointed at a TRestorizer class
	 * that carries the verb. The two branches use different verb key names.
	 */
	private static String associateWith(String ext, String restorizerCom)  throws Exception
	{
		StringBuffer sb= new StringBuffer();

		 
		// Reads the extension's key from the live registry to find the class named by its default
		// value.
		String k= "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\"+ext;
		WinRegModel m= WinRegModel.readRegistry(k);
		WinRegNode node= m.getNode(k);
		//find already associated application
		String associatedClass= node!=null ? node.description : null;
		// A missing node or default value becomes an empty string, which counts as not associated;
		// quotes are stripped, so a value of "zipfile" in quotes becomes zipfile.
		associatedClass= associatedClass!=null ? associatedClass : ""; if (associatedClass.startsWith("\"")) associatedClass= associatedClass.substring(1);
		if (associatedClass.endsWith("\"")) associatedClass= associatedClass.substring(0, associatedClass.length()-1);
		boolean extAlreadyAssociated= associatedClass.length()>0;
		if (extAlreadyAssociated)
		{
			k= "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\"+associatedClass;
			m= WinRegModel.readRegistry(k);
			m.getNode(k );

			// The verb sits beside the class's existing verbs, so its default open action stays in
			// place.
			sb.append("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\"+associatedClass+"\\shell\\open_with_JUnzip]\n");
			sb.append("@=\"Open with T-Restorizer\"\n\n");
			sb.append("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\"+associatedClass+"\\shell\\open_with_JUnzip\\command]\n");
			sb.append(restorizerCom+"\n");
		}
		else
		{
			// Points the extension's default value at the TRestorizer class and gives that class
			// its display name.
			sb.append("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\"+ext+"]");
					sb.append("\n@=\"TRestorizer\"\n\n");
			sb.append("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\TRestorizer]\n");
					sb.append("@=\"T-Restorizer\"\n\n");
			sb.append("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\TRestorizer\\shell\\open_with_Junzipper]\n");
					sb.append("@=\"Open with T-Restorizer\"\n\n");
			sb.append("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\TRestorizer\\shell\\open_with_Junzipper\\command]\n");
					sb.append(restorizerCom+"\n");
		}
		
		return sb.toString();
	}
	
}
