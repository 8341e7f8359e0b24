package TZip;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import utils.Utils;
import utils.crypto.Utilities;

/** An entry in the JUnzip model, either a file to compress or an archive entry 
 * after decompressing an archive for instance 
 */
public final class EntryNode extends DefaultMutableTreeNode {
   /** non-null only when this EntryNode represents an entry of a zipfile,
    * else it means that this is a physical file or folder on disk
    */
   private final ZipEntry ze;
   
   /**
    * Defaults mean "not compared yet"; each compare method overwrites only the fields it reaches,
    * so an early return leaves the others at these values.
    */
   public boolean comparedWithDisk = false;
   public FlagsCompare diskCompare_Flags=FlagsCompare.IGNORED;
   public DateCompare diskCompare_date=DateCompare.IGNORED;
   public Exist diskCompare_existence=Exist.BOTH;
   public boolean diskCompare_MD5_same=false;
   /** size of the archive entry minus the size of the file on disk */
   public long sizeArchiveMinusFile=0;
   
   public static enum Exist {ONLY_ON_DISK, BOTH, ONLY_IN_ARCHIVE, IGNORED}
   public static enum DateCompare {OLDER_ON_DISK, OLDER_IN_ARCHIVE, SAME_DATES, IGNORED}
   public static enum FlagsCompare {SAME, DIFFERENT, IGNORED}

   public static enum CompareResultColor {NOT_ANALYSED, Red, Green, Mixed}
   /** for folders only, also all folders containing folder are thus non-leaf  */
   public CompareResultColor folderColorState=CompareResultColor.NOT_ANALYSED;
   /**
    * Strict bound: dates 9999 ms apart count as equal, 10000 ms apart do not.
    */
   public final static long dateComparaisonTolerance_millis = 10*1000; // 10 seconds tolerance
   
   
   

   private EntryNode() {
      super("");
      ze=null;
   }
   public EntryNode(String s) {
      super(s);
      ze=null;
   }
   /**
    * A null file only prints a stack trace; the node is still built and marked as compared,
    * existing only on disk.
    */
   public EntryNode(String s, File fileOnlyOnDisk) {
      super(s);
      if (fileOnlyOnDisk==null) {
         new Throwable("only on disk "+s+" but null file").printStackTrace();
      }
      this.fileOnlyOnDisk=fileOnlyOnDisk;
      ze = null;
      diskCompare_existence = Exist.ONLY_ON_DISK;
      comparedWithDisk=true;
   }
   public EntryNode(String s, ZipEntry ze) {
      super(s);
      // A node built from an archive entry always has a non-null ZipEntry.
      if (ze==null) throw new NullPointerException();
      this.ze = ze;
   }
   
   // convenience constructor for the ROOT entry that is not in the tree but don't want a null field
   public final static EntryNode rootNode = new EntryNode(); 
   
   
   /** all functions except getParent, getChildEntryAt should call getName() */ 
   public final String toString() {
      // A null user object yields the text "null".
      return userObject + "";        
   }
   /** absolute name in archive  */
   public final String getAbsoluteName() {
      if (getParent()!=null) {
         EntryNode en = (EntryNode)getParent();
         if (en.isRoot()) {
            // Children of the root get no prefix, so root > "src" > "A.java" gives "src/A.java".
            return ""+getName();  // very important before as we have no ZipEntry/File for root
         }
         else return en.getAbsoluteName()+ "/" + getName();
      }
      else {
         return ""+getName();
      }
   }
   
   public String getName() {
      return toString();
   }
   
   public EntryNode getParentEntry() {
      if (getParent()!=null) return (EntryNode)getParent();
      else return null;
   }
      /** to avoid multiple casts */
   public ZipEntry getZipEntry() {
      return ze;
   }
   public EntryNode getChildEntryAt(int index) {
      return (EntryNode) getChildAt(index);
   }
   
   
   public boolean isDirectory() {
      if(ze != null)
      {
         return ze.isDirectory();
      } else {
         if (fileOnlyOnDisk != null) {
            return fileOnlyOnDisk.isDirectory();
         }
         if (fileOnDiskForComparaison != null) {
            return fileOnDiskForComparaison.isDirectory();
         }
         // With neither a ZipEntry nor a disk file, only nodes that have children count as
         // directories.
         return getChildCount() > 0;
      }
   }
   
    public File getDiskFile(File diskDir, EntryNode parentNode) {
       if (parentNode==this)
       {
         // Comparing a node against itself maps it to diskDir.
         return diskDir; 
       } else  {
         String fileNameRelativePath = Utils.getRelativePath(getAbsoluteName(), parentNode.getAbsoluteName(), isDirectory());
             
         File fileToExtract = new File(diskDir, fileNameRelativePath);
         // Throws IllegalArgumentException when the resolved path leaves diskDir, for example a
         // name containing "../" that climbs above it.
         checkInsideFolder(diskDir, fileToExtract);
         return fileToExtract;
       } 
    }

    private static void checkInsideFolder(File baseDir, File file) {
       try {
          String basePath = new File(baseDir, "").getCanonicalPath();
          String filePath = file.getCanonicalPath();
          // The trailing separator keeps "/data/out2" from passing as a child of "/data/out".
          String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
          // The base folder itself is accepted.
          if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
             throw new IllegalArgumentException("Entry is outside of the target folder: " + file);
          }
       } catch (IOException e) {
          throw new IllegalArgumentException("Cannot resolve path: " + file, e);
       }
    }
    
    public boolean hasBeenUnpacked = false;    
    /**
     * Marks the entry as identical to the file without reading it. Existence becomes BOTH only
     * when there is a ZipEntry.
     */
    public void setHasBeenUnpacked(File file) {
      this.fileOnDiskForComparaison=file; // marks the entry as identical to the file on disk
      comparedWithDisk=true;

      hasBeenUnpacked=true;
      if (ze!=null) diskCompare_existence = Exist.BOTH;
      diskCompare_Flags = FlagsCompare.SAME;
      diskCompare_date = DateCompare.SAME_DATES;
      diskCompare_MD5_same = true;
    }
    
    private File fileOnDiskForComparaison = null;
    /** arch is used for the MD5 computation */
    public void compareWithDisk(File diskDir, 
          ZipFile arch, EntryNode parentNode, ComparaisonPolicy policy) {
       // Set before the ignore test so that ignored entries are also shown as compared.
       comparedWithDisk = true; // so that the GUI can update entry states
       if (policy.ignoreForComparaison(getAbsoluteName())) {
          diskCompare_existence = Exist.IGNORED;
          return;
       } else {   
         // Nodes without a ZipEntry are classified by the model lookup alone. Flags, dates and MD5
         // keep their previous values.
         if (ze==null) {
            if (!EntriesFunctions.isDirectoryInModel(getAbsoluteName(), parentNode)) {
               System.out.println("compare => only on disk: "+getName() );
               diskCompare_existence = Exist.ONLY_ON_DISK;
               return;
            } else {
               System.out.println("compare => on disk and in model: "+getName() );
               diskCompare_existence = Exist.BOTH;
               return;
            }
         }
         if(ze != null)   
         {     
          fileOnDiskForComparaison = getDiskFile(diskDir, parentNode);
          if (!fileOnDiskForComparaison.exists()) {
             diskCompare_existence = Exist.ONLY_IN_ARCHIVE;
             return;
          }
          else diskCompare_existence = Exist.BOTH;
          if (policy.ignoreFlags) {
             diskCompare_Flags = FlagsCompare.IGNORED;
          }
          else {
             // The flags match when the entry is read-only exactly when the disk file is not
             // writable.
             if (((ze.getExternalAttributes() & 1) != 0) == !fileOnDiskForComparaison.canWrite()) {
                diskCompare_Flags = FlagsCompare.SAME;
             } else {
                diskCompare_Flags = FlagsCompare.DIFFERENT;
             }
          }
          if (policy.ignoreDates()) {
             diskCompare_date = DateCompare.IGNORED;
          } else {
             if (sameDates(ze.getTime(), fileOnDiskForComparaison.lastModified())) {
                diskCompare_date = DateCompare.SAME_DATES;
             } else if (ze.getTime()>fileOnDiskForComparaison.lastModified()) {
                diskCompare_date = DateCompare.OLDER_ON_DISK;
             } else {
                diskCompare_date = DateCompare.OLDER_IN_ARCHIVE;
             }
          } 
          // test MD5 only if both files have same size
          sizeArchiveMinusFile = ze.getSize() - fileOnDiskForComparaison.length();
          // Hashing only runs for equal sizes. Entry 1200 bytes against a 1000-byte file gives
          // +200, and MD5 stays false.
          if (sizeArchiveMinusFile==0) {
             try {
                if (Arrays.equals(
                      Utilities.MD5Hash(fileOnDiskForComparaison), 
                      Utilities.MD5Hash(arch.getInputStream(ze)))) {
                   diskCompare_MD5_same = true;
                } else {
                   diskCompare_MD5_same = false;
                }
             } catch (Exception e) {
                // Any failure while hashing either side counts as a different content.
                diskCompare_MD5_same = false;
             }
          } else {
             diskCompare_MD5_same = false;
          }
         }   
       }
    }
    
    public final File getFileOnDiskUsedForComparaison() {
       return fileOnDiskForComparaison;
    }
    
    /** size in bytes of the zip entry, 0 if there is no zip entry */
    public final long getEntrySizeInBytes() {
       if(ze == null)
       {
          return 0;
      } else 
         return ze.getSize();
    }
    
    /** for folders only, reuses the result of previous comparaisons 
     * precondition: all children entries must have been compared first */
    public final void compareWithDisk_folder_summary(File diskDir, EntryNode parentNode) {
       
       // Resets every result to "identical" (a folder found only on disk stays so); only
       // folderColorState carries the outcome of the children.
       fileOnDiskForComparaison = this.getDiskFile(diskDir, parentNode);
       comparedWithDisk = true; // so that the GUI can update entry states
       diskCompare_MD5_same = true;
       sizeArchiveMinusFile = 0;
       diskCompare_date = DateCompare.SAME_DATES;
       diskCompare_Flags = FlagsCompare.SAME;
       if (fileOnlyOnDisk==null) diskCompare_existence = Exist.BOTH;
       
       boolean exists_a_child_red = false;
       boolean exists_a_child_green = false; 
       if (diskCompare_existence==Exist.ONLY_ON_DISK) { // a folder found only on disk is red
          exists_a_child_red=true; 
       } else {
          // An empty folder counts as green.
          if (getChildCount()==0) { // empty folders should NOT be inserted when doing the TREE by running through the archive entries if we want this to make sense...  
             // maybe should not be supported as we are not sure that*empty*folders are kept/allowed in the zip model
             exists_a_child_green=true;
             exists_a_child_red=false;
          }
       }
       
       for (int i=0; i<getChildCount(); i++) {
          EntryNode child = (EntryNode)getChildAt(i);
          if (child.isLeaf()) { // in files considered entry
             boolean child_is_OK = true;
              // An ignored file counts as green.
              if (child.diskCompare_existence==Exist.IGNORED) { 
                 // == child_is_OK, irrelevant as the summary is based solely 
                 // on the files existence and files * date & MD5 sum
              } else if (child.diskCompare_existence!=Exist.BOTH) {
                 child_is_OK = false; // exists only in archive or on disk => child_is_OK NOT ok;
              } else { // == Exist.BOTH 
                 // Ignored dates or flags never turn a file red, but a missing MD5 match always
                 // does.
                 if (child.diskCompare_date!=DateCompare.IGNORED &&
                       child.diskCompare_date!=DateCompare.SAME_DATES) {
                    child_is_OK = false;
                 }
                 if (!child.diskCompare_MD5_same) {
                    child_is_OK = false;
                 }
                 if (child.diskCompare_Flags!=FlagsCompare.IGNORED && 
                       child.diskCompare_Flags!=FlagsCompare.SAME) {
                    child_is_OK = false;
                 }
              }
             if (child_is_OK) exists_a_child_green = true; else exists_a_child_red=true;
          } else { // a folder
             // A child folder still NOT_ANALYSED adds no colour.
             if (child.folderColorState == CompareResultColor.Mixed) {
                exists_a_child_green=true;
                exists_a_child_red=true;
             } else if (child.folderColorState == CompareResultColor.Red) {
                exists_a_child_red=true;
             } else if (child.folderColorState == CompareResultColor.Green) {
                exists_a_child_green=true;
             }
          }
       }
       
       // Stays Red when no child added any colour.
       folderColorState=CompareResultColor.Red;
       if (exists_a_child_green && exists_a_child_red) {
          folderColorState=CompareResultColor.Mixed;
       } else if (exists_a_child_red) folderColorState=CompareResultColor.Red;
       else if (exists_a_child_green) folderColorState=CompareResultColor.Green;
    }
    
    /**
     * Also equal when t1 is about one hour after t2, for example 3,605,000 ms apart. The reverse
     * shift is not accepted.
     */
    private final boolean sameDates(long t1, long t2) {
       if (Math.abs(t1-t2)<dateComparaisonTolerance_millis) return true;
       // also accept a one hour shift
       if (Math.abs(t1-t2-3600*1000)<dateComparaisonTolerance_millis) return true;
       return false;
    }
    
    public boolean fileFoundOnlyOnDisk = false;
    /** non-null for a node that exists only on disk: the file or folder as found on the disk */  
    public File fileOnlyOnDisk = null;

    public boolean deleteFromZip=false;
    
    /**
     * Before comparison the text shows only the model data: a folder node, a directory entry, or a
     * file entry.
     */
    public final String getStringForStatusLabel() {
       if (!comparedWithDisk) {
          if (ze==null) 
          {
             return "Directory "+getAbsoluteName()+", "+EntriesFunctions.getTotalNumberOfChilds(this)+" files ("+Utils.formatSize(EntriesFunctions.getSizeOfAllChilds(this))+")"+" [NO ZIP ENTRY]";         
          }
          else if (ze.isDirectory()) return "Directory entry "+getName()+", "+EntriesFunctions.getTotalNumberOfChilds(this)+" files ("+Utils.formatSize(EntriesFunctions.getSizeOfAllChilds(this))+")";         
          else return getName()+' '+JUnzip.fileDateFormat.format(ze.getTime())
             + ", size="+Utils.formatSize(ze.getSize())+(((ze.getExternalAttributes() & 1) != 0) ? " Read-Only":"");         
       }
       
       StringBuffer sb = new StringBuffer();
       sb.append(getName());
       boolean different = false;
       
       if (diskCompare_existence==Exist.IGNORED) {
          sb.append(" [IGNORED IN COMPARAISON]");
          return sb.toString();
       }
       if (diskCompare_existence==Exist.BOTH) {
          if (fileOnDiskForComparaison==null) {
             sb.append(" [ERROR: NO DISK FILE FOUND, but both exist ?]");
             return sb.toString();
          }
          // Only folders are expected to exist on both sides without a ZipEntry.
          if (ze==null) {
             if (isDirectory()) {
                sb.append(" compared with "+ fileOnDiskForComparaison+""); 
             } else {
                sb.append(" [ERROR: NO ZIP ENTRY FOUND, but both exist ?]");
             }
             return sb.toString();
          }
          if (ze.isDirectory()) return sb.toString()+" compared with "+ fileOnDiskForComparaison+""; 
          
          
          if (diskCompare_date==DateCompare.OLDER_ON_DISK) {
             sb.append(" is newer in archive "+JUnzip.fileDateFormat.format(ze.getTime())+" (+"+formatTimeDifference(ze, fileOnDiskForComparaison)+")");
             different = true;
          }
          else if (diskCompare_date==DateCompare.OLDER_IN_ARCHIVE) {
             sb.append(" is older in archive "+JUnzip.fileDateFormat.format(ze.getTime())+" (-"+formatTimeDifference(ze, fileOnDiskForComparaison)+")");
             different = true;
          }
          if (diskCompare_Flags == FlagsCompare.DIFFERENT) {
             // If the disk state has changed since the comparison, neither text is appended.
             if (fileOnDiskForComparaison.canWrite() && ((ze.getExternalAttributes() & 1) != 0)) {
                sb.append(" is NOT readonly on disk");
                different = true;
             } else if (!fileOnDiskForComparaison.canWrite() && (ze.getExternalAttributes() & 1) == 0) {
                sb.append(" is readonly on disk");
                different = true;
             }
          }
          // The value is unsigned; sizeArchiveMinusFile decides between "greater" and "smaller".
          long diffSize = Math.abs(ze.getSize()-fileOnDiskForComparaison.length()); 
          if (!diskCompare_MD5_same) {
             different = true;
             if (sizeArchiveMinusFile==0) {
              sb.append(" has different MD5 checksum "+Utils.formatSize(ze.getSize()));
             } else if (sizeArchiveMinusFile>0) {
                sb.append(" is greater in archive "+Utils.formatSize(ze.getSize())+" (+ "+Utils.formatSize(diffSize)+")");
             } else sb.append(" is smaller in archive "+Utils.formatSize(ze.getSize())+" (- "+Utils.formatSize(diffSize)+")");
          }

       }
       else if (diskCompare_existence==Exist.ONLY_ON_DISK) {
          sb.append(" exist only on disk");
          different = true;
       }
       else if (diskCompare_existence==Exist.ONLY_IN_ARCHIVE) {
          sb.append(" exist only in archive");
          different = true;
       }
       
       if (!different) {
          // Reached only with a ZipEntry, because every path without one either returned early or
          // set different.
          return getName()+' '+JUnzip.fileDateFormat.format(ze.getTime())
          + ", size="+Utils.formatSize(ze.getSize())+(((ze.getExternalAttributes() & 1) != 0) ? " Read-Only":"");
       } else return sb.toString();
   }
    
    private final static DecimalFormat format0 = new DecimalFormat("0.#");

    /**
     * Worked values: a 1500 ms difference gives "1.5 s", and 5,400,000 ms gives "1.5 h".
     */
    public final static String formatTimeDifference(ZipEntry entry, File onDiskFile) {
       if (entry==null || onDiskFile==null) return "error";
       if (!(onDiskFile.exists())) return "error";
       long diff = entry.getTime() - onDiskFile.lastModified();
       if (diff<0) diff=-diff;
       if (diff<1000) return ""+diff+" ms";
       if (diff<60*1000) return format0.format((double)diff/1000.0)+" s";
       if (diff<3600*1000) return format0.format((double)diff/1000.0/60.0)+" m";
       if (diff<24*3600*1000) return format0.format((double)diff/1000.0/3600.0)+" h";
       // The 30L literal keeps the product (2,592,000,000) from overflowing int.
       if (diff<30L*24*3600*1000) return format0.format((double)diff/1000.0/3600.0/24.0)+" days";
       // Integer division counts whole 30-day months, so 75 days gives "2 months".
       return format0.format(diff/1000/3600/24/30)+" months";
       
    }
    
   
}
