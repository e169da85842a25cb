/*
 * Copies directory trees file by file for the upgrade and checks directory layouts. The public
 * copyFiles validates the source and destination pair, creates the destination, then passes a
 * shared AtomicLong counter to a private recursive copyFiles. That helper copies the files of each
 * directory with copyFile before descending into its subdirectories. Progress labels and trace
 * lines are driven off the counter, and failures surface as BIUpgradeException with a translated
 * message or as IOException from the copy itself.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicLong;

class BIFileUtils
{

  /**
   * Walks up the ancestors of dest and throws if any equals src. For src /a and dest /a/b/c it
   * checks /a/b, then /a, and throws. Paths are compared as File objects, so they match only when
   * both are written in the same form.
   */
  static final void throwIfDestinationIsSubdirectoryOfSource(File src, File dest)
                                                                     throws BIUpgradeException
  {
    File parent = dest.getParentFile();
    while (parent != null)
    {
      if (parent.equals(src))
        throw new BIUpgradeException(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_COPY_SUBDIRECTORY,
            src.getAbsolutePath(), dest.getAbsolutePath()));

      parent = parent.getParentFile();
    }
  }

  /**
   * Copies src over dst with channel transfers, each asking for at most 64 KiB and advancing the
   * offset by what the call reports. For a 150,000 byte file the transfers move 65,536, 65,536 and
   * 18,928 bytes. An empty file gives a count of zero, so the loop runs once and stops.
   */
  static final void copyFile(File src, File dst, BIUpgradeLogger logger) throws IOException
  {
    if (!dst.exists())
    {
      if (!dst.createNewFile())
      {
        logger.trace(dst+" already exists.");
      }
    }

    long fileSize = src.length();
    FileInputStream fis = new FileInputStream(src);
    FileOutputStream fos;
    try
    {
      // Opening the output stream replaces any existing content of dst.
      fos = new FileOutputStream(dst);
    }
    catch (IOException e)
    {
      // Closes the already opened input so that a failure to open dst does not leave it open.
      fis.close();
      throw e;
    }
    FileChannel in = fis.getChannel();
    FileChannel out = fos.getChannel();
    try
    {
      long offs = 0;
      long doneCnt = 0;
      long copyCnt = Math.min((1024 * 64), fileSize);
      do
      {
        doneCnt = in.transferTo(offs, copyCnt, out);
        offs += doneCnt;
        fileSize -= doneCnt;
      }
      while (fileSize > 0);
    }
    finally
    {
      // Each close is attempted separately and its failure ignored, so one failing close neither
      // skips the others nor replaces an exception thrown by the copy.
      try
      {
        in.close();
      }
      catch (IOException e)
      {
      }

      try
      {
        out.close();
      }
      catch (IOException e)
      {
      }

      try
      {
        fis.close();
      }
      catch (IOException e)
      {
      }

      try
      {
        fos.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Returns the name of the only entry in destpath, not its full path. Fails when the directory
   * cannot be listed or holds zero or more than one entry, whether that entry is a file or a
   * directory.
   */
  static String getSingleSubdirectory(String destpath) throws BIUpgradeException
  {
    String[] destdirs = new File(destpath).list();
    if (destdirs == null || destdirs.length != 1)
    {
      TranslateString ts = new TranslateString(TranslateString.OneParam.BIFNDN_ERROR_EXPECTED_SINGLE_SUBDIRECTORY,
      destpath);
      throw new BIUpgradeException(ts);
    }
    return destdirs[0];
  }

  static final void copyFiles(File srcDir, File destDir, ProgressInterface progress,
                                     TranslateString.OneParam msg, BIUpgradeLogger logger) throws BIUpgradeException,
                                                                           IOException
  {
    long start = System.currentTimeMillis();
    
    logger.trace("Copying "+srcDir.getAbsolutePath()+" to "+destDir.getAbsolutePath());

    // Copying a directory onto itself is treated as a no-op rather than an error.
    if (srcDir.equals(destDir))
    {
      logger.trace("Source directory is the same as the destination directory so not bothering to copy anything.");
      return;
    }

    // Without this check the recursion would keep finding, inside the source, the copy it is
    // creating.
    throwIfDestinationIsSubdirectoryOfSource(srcDir, destDir);

    if (!destDir.exists())
    {
      // mkdirs also creates missing parents; the recursive helper needs only mkdir because each
      // parent exists by the time it runs.
      if (!destDir.mkdirs())
      {
        throw new BIUpgradeException(new TranslateString(TranslateString.OneParam.BIFNDN_ERROR_CREATING_DIRECTORY,
            destDir.getAbsolutePath()));
      }
    }
    
    AtomicLong count = new AtomicLong(0);
    copyFiles(srcDir, destDir, count, progress, msg, logger);
   
    long took = System.currentTimeMillis() - start;
    logger.trace("Took "+took+" millis to copy "+count+" files.");

  }

  private static void copyFiles(File srcDir, File dstDir, 
                                AtomicLong count, 
                                ProgressInterface progress,
                                TranslateString.OneParam msg, 
                                BIUpgradeLogger logger) throws BIUpgradeException, IOException
  {
    // A plain file passed as a directory ends in a RuntimeException, not a BIUpgradeException.
    if (!srcDir.isDirectory())
      throw new RuntimeException("Expecting a directory but received a file instead: "+srcDir.getAbsolutePath());
    
    if (!dstDir.exists())
    {
      if (!dstDir.mkdir())
      {
        throw new BIUpgradeException(new TranslateString(TranslateString.OneParam.BIFNDN_ERROR_CREATING_DIRECTORY, dstDir.toString()));

      }
    }

    FileFilter fileonly = new FileFilter()
      {
        @Override
        public boolean accept(File pathname)
        {
          return pathname.isFile();
        }
      };
      
    File[] files = srcDir.listFiles(fileonly);
    // listFiles returns null when the directory cannot be read, which is reported as a read error.
    if (files == null)
      throw new BIUpgradeException(new TranslateString(TranslateString.OneParam.BIFNDN_ERROR_READING_DIRECTORY, srcDir.toString()));

    if (files.length > 0)
    {
      for (File file : files)
      {
        copyFile(file, new File(dstDir, file.getName()), logger);
        
        // The counter advances only when a progress sink is given. The status label updates at
        // every 100th file and a trace line is written at every 1000th, e.g. at 300 only the label
        // changes, and at 1000 both happen.
        if (progress != null)
        {
          long countSoFar = count.incrementAndGet();
          if (countSoFar % 100 == 0)
          {
            progress.setCurrentStatusLabel(new TranslateString(msg, ""+countSoFar));
          }
          if (countSoFar % 1000 == 0)
            logger.trace("Successfully copied "+countSoFar+" files so far...");
        }
      }
    }

    FileFilter directoryonly = new FileFilter()
      {
        @Override
        public boolean accept(File pathname)
        {
          return pathname.isDirectory();
        }
      };
    File[] dirs = srcDir.listFiles(directoryonly);
    if (dirs == null)
      throw new BIUpgradeException(new TranslateString(TranslateString.OneParam.BIFNDN_ERROR_READING_DIRECTORY, srcDir.toString()));

    // Subdirectories are copied depth first, after all files of this directory, and share the same
    // counter.
    for (File file : dirs)
      copyFiles(file, new File(dstDir, file.getName()), count, progress, msg, logger);

  }

}
