package TZip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import utils.AnimatedColorPanel;
import utils.GridLayout3;
import utils.ProgressModalDialog;
import utils.crypto.Utilities;

/*
 * Class that creates a button ("Rewrite modified zip"), which, when pushed, makes a new zip from the JUnzip TreeNode.
 */
	public final class ZipRewriter extends JDialog {
		final JCheckBox replaceOriginal = new JCheckBox("Replace original archive (delete)", true);

		public ZipRewriter(final JUnzip unzip) {
			super(unzip, "Archive Rewriter", false); // Not modal: user will handle the state of the nodes.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setFocusableWindowState(false); // Don't ever involve this window in the key focus target / active window concept, so the main frame stays activated.

			JTextArea text = new JTextArea("When pressing the button below, the actual zip will be\n" +
					"replaced with a new zip made of the nodes above.\n" +
					"The existing entries are kept, the entries only found on\n" +
			"disk are added, the manual deleted files are removed.");
			text.setBorder(new EmptyBorder(5, 5, 5, 5));
			text.setEditable(false);
			text.setBackground(this.getBackground());
			getContentPane().add(text, BorderLayout.NORTH);

			AnimatedColorPanel buttonPanel = new AnimatedColorPanel(new FlowLayout(FlowLayout.CENTER), 100L);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			
			JButton button = new JButton("Rewrite modified zip and close");
			button.setBackground(Color.orange);
			button.setFocusPainted(false);
			unzip.setNiceSingleLineComponentHeight(button);
			buttonPanel.add(button);

			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					new Thread() {public void run() { rewrite(unzip); }}.start();
				}
			});

			JPanel optionsPanel = new JPanel();
			optionsPanel.setOpaque(false);
			GridLayout3 gl = new GridLayout3(2, optionsPanel);
			getContentPane().add(optionsPanel, BorderLayout.CENTER);

			gl.add("");
			gl.add(replaceOriginal);
			replaceOriginal.setOpaque(false);


			// Layout
			pack();

			// Location: near the bottom-left corner of the JUnzip window, with an offset of 30 px, kept inside the screen.
			setLocationRelativeTo(unzip);

			int top = (int)unzip.getLocationOnScreen().getY()+unzip.getHeight() - getHeight() - 30;
			if(top+getHeight()>=Toolkit.getDefaultToolkit().getScreenSize().getHeight())
				top = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getHeight()-30);
			setLocation(new Point((int)unzip.getLocationOnScreen().getX()+30, top));

			setVisible(true);
			buttonPanel.activateAnimation(true);
		}




		/*
		 * When pressing the rewrite button, get the nodes from JUnzip, zip them into a temp file
		 * and let it replace the target archive.
		 */
		private void rewrite(JUnzip unzip) {
			ProgressModalDialog progressDialog = null;
			try {

				// By default it replaces the actual archive.
				File outputZip = unzip.getBaseZipFile();
				char[] passphrase = null;

				// Ask for the destination zip file -> if the user cancels the dialog we stop.
				if(!replaceOriginal.isSelected() || unzip.isActualArchiveEncrypted()) {
					ZipDestinationAndOptionsDialog zipDest = new ZipDestinationAndOptionsDialog(unzip, "Writing the zip file back",
							unzip.getBaseZipFile().getAbsolutePath(), unzip.isActualArchiveEncrypted(), null, null, true,  true);
					if(zipDest.wasCancelled())
						return;

					// Get the parameters from the dialog.
					if(zipDest.doEncrypt()) passphrase = zipDest.getEncryptPanel().getPassword();
					outputZip = zipDest.getDestinationFile();
				}


				// Create a temp file that will replace the old one.
				File newZip = File.createTempFile("JUnzipperRewritten", "zip");
				newZip.deleteOnExit();

				// Retrieve the vector of nodes to write.
				Vector<EntryNode> nodes = unzip.getNodesForRewriting();

				// Launch a progress dialog indicating the rewriting has starting.
				progressDialog = new ProgressModalDialog(unzip, "Rewriting zip file", false);
				progressDialog.setProgressBounds(nodes.size());
				progressDialog.start();

				// Create the new zip file.
				zipOperation(unzip, nodes, newZip, progressDialog, "", passphrase);

				// OK, the new zip was successfully created.
				unzip.abortEditionOfFile(); // close the file so that it can be deleted
				setVisible(false);
				progressDialog.closeDialog();

				System.out.println(outputZip);
				// Delete the original zip and replace it with the new zip.
				if(outputZip.exists())
					if(!outputZip.delete()) throw new Exception("Cannot delete "+outputZip);

				// If everything went OK, replace the old zip.
				Files.move(newZip.toPath(), outputZip.toPath()); // renameTo fails across file systems

				// Re-open the zip file.
				unzip.setFileToUnzip(outputZip);
			}
			catch(Exception e) {
				JOptionPane.showMessageDialog(this, "Rewriting failed: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
			// Even on success, this needs to be closed.
			finally {
				if(progressDialog!=null) progressDialog.closeDialog();
			}
		}




		/*
		 * Zip all the files in the vector to files.zip (there is no dialog asking for confirmation).
		 */
		private final void zipOperation(JUnzip unzip, Vector<EntryNode> nodes, File targetZipFile, final ProgressModalDialog progressDialog,
				String comment, char[] passphrase) throws Exception {

			ZipOutputStream zos = null;
			FileOutputStream fos = null;

			try {
				// Create the output zip stream, layered on the FileOutputStream.
				// ----Begin Blowfish
				if(passphrase!=null) {
					// Generate the key.
					final SecretKey key = Utilities.generateKeyFromPassphrase(new String(passphrase).getBytes(), 16);
					final Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
					c.init(Cipher.ENCRYPT_MODE, key);

					fos = new FileOutputStream(targetZipFile);
					// ---- Custom header: version, cipher id, key length and 4 bytes of the key signature.
					DataOutputStream dos = new DataOutputStream(fos);
					dos.writeInt(2);
					dos.writeUTF("B"); // Blowfish
					dos.writeInt(key.getEncoded().length); // keylength 16
					dos.write(Utilities.computeSignature(key).signature, 0, 4);
					// ---- END Custom header;
					final CipherOutputStream cos = new CipherOutputStream(dos, c); // Blowfish, Java
					GZIPOutputStream gos = new GZIPOutputStream(cos);
					zos = new ZipOutputStream(gos);
				}
				else {
					zos = new ZipOutputStream(targetZipFile);
				}
				// ----End  Blowfish


				if(zos.getEncoding()!=null) System.out.println("ZOS Encoding was: "+zos.getEncoding());

				String encod = "Cp437";
				if(Charset.isSupported(encod)) zos.setEncoding(encod);
				else System.out.println("Charset eoncoding not supported: "+encod);

				if(comment!=null && comment.length()>0) zos.setComment(comment);

				// Init variables.
				int i = 0;


				// zip all the nodes.
				for(EntryNode node : nodes) {

					// Update the progress dialog.
					String entryName = node.getAbsoluteName();
					if(node.isDirectory()) entryName+="/";
					progressDialog.setProgressValue(i++, "Adding "+entryName);
					System.out.println("adding "+entryName);

					ZipEntry zipEntry = new org.apache.tools.zip.ZipEntry(entryName);


					// Folder entry
					if(node.isDirectory()) {
						zos.putNextEntry(zipEntry);
						continue;
					}




					// File entry: add the contents to the stream.
					InputStream zipToReadStream = null;

					// Entry only on disk: read it from the file.
					if(node.diskCompare_existence==EntryNode.Exist.ONLY_ON_DISK) {
						File fileToZip = node.fileOnlyOnDisk;

						// Give the zip entry the same last modification time as the file.
						zipEntry.setTime(fileToZip.lastModified());
						setAttribute(zipEntry, fileToZip.canWrite());
						zipToReadStream = new FileInputStream(fileToZip);
					}

					// Zip instead the corresponding entry from the original archive.
					else
						if(node.getZipEntry()!=null) {
							ZipEntry originalEntry = node.getZipEntry();
							zipEntry.setTime(originalEntry.getTime());
							zipEntry.setExternalAttributes(originalEntry.getExternalAttributes());
							zipToReadStream = unzip.getZipFile().getInputStream(originalEntry);
						}
						else System.out.println("Error: no stream to zip for "+entryName);

					zos.putNextEntry(zipEntry);

					try {
						byte[] buf = new byte[256];
						int bytesRead = -1;

						// Copy the stream
						while ((bytesRead = zipToReadStream.read(buf)) != -1) {zos.write(buf, 0, bytesRead);}
						zos.closeEntry();
					}
					catch (Exception e) {
						throw e;
					}
					finally {
						if(zipToReadStream!=null) try{zipToReadStream.close();}catch(Exception e){};
					}
				} // for
				zos.close(); // writes the central directory and the last cipher block: a failure is thrown
			}

			catch(Exception e) {throw e;}
			finally {
				// close the ZIP output stream and the file.
				try { if(zos!=null) zos.close(); } catch(Exception e) {}
				try { if(fos!=null) fos.close(); } catch(Exception e) {}
			}

		}






		// Set the external attributes of a zip entry: Unix mode in the high 16 bits
		// (rw-rw-rw- or r--r--r--), DOS attributes in the low byte (archive, plus read-only).
		public static void setAttribute(ZipEntry ze, boolean canWrite) {
			if (canWrite) {
				ze.setExternalAttributes(2176188448L);
			}

			else {
				ze.setExternalAttributes(2166620193L);
			}
		}

	}
