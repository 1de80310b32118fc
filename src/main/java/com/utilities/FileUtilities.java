/*
 * Wraps java.io file operations for copying, moving, emptying, writing bytes and reading text.
 * move is copy followed by deleting the source. createFile first creates or empties the file and
 * then writes the bytes, and getStringFromFile opens a stream and hands it to
 * convertStreamToString. copy, move and netegarFile throw IOExceptions, while the other methods
 * print the stack trace and return quietly.
 */
package com.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FileUtilities {
    public static void copy(File favoris, File out) throws IOException {
	if (!out.exists())			
		out.createNewFile();
	// Nested finally blocks close each stream even if copying fails.
	InputStream is = new FileInputStream(favoris);
	try {
	OutputStream os = new FileOutputStream(out);
	try {
	
	byte[] buffer = new byte[1024];
	int length;
	while ((length = is.read(buffer)) > 0) {
		os.write(buffer, 0, length);
	}
	} finally {
	os.close();
	}
	} finally {
	is.close();
	}
    }
    
    public static void move(File init, File out) throws IOException {
	copy(init, out);
	// Reached only if copy did not throw, so a failed copy keeps the source.
	init.delete();
    }
    
    /**
     * Directories give false, as do exceptions thrown by the checks.
     */
    public static boolean isExsistFile(File fichier) {
	boolean resultat = false;
	try {
	    if(fichier.exists() && fichier.isFile()) {
		resultat = true;
	    }
	} catch (Exception e) {}
	return resultat;
    }
    
    public static void netegarFile(File file) throws FileNotFoundException {
	// Opening a PrintWriter on the file truncates it to zero length.
	PrintWriter writer = new PrintWriter(file);
	writer.print("");
	writer.close();
    }
    
    public static void createFile(File file, byte[] contingut) {
	if(!FileUtilities.isExsistFile(file)) {
	    try {
		file.createNewFile();
                        } catch (IOException e) {
		e.printStackTrace();
	    }
        } else {
                	        try {
			FileUtilities.netegarFile(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        }
        	file.setWritable(true);
        	FileOutputStream mimeout = null;
		try {
			// Append mode adds nothing extra because the file was just created or emptied; a null
			// contingut leaves it empty.
			mimeout = new FileOutputStream(file, true);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			if (contingut != null)
				mimeout.write(contingut);
		} catch (IOException e) {
			e.printStackTrace();
					} finally {
						try {
							mimeout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
    }
    
    public static void deleteFile(File file) {
	if (FileUtilities.isExsistFile(file))
		file.delete();
    }
    
    public static String convertStreamToString(InputStream stream) {
	// Reads with the default charset and drops line breaks when joining, so "a\nb" returns "ab"; a
	// read error returns the text read so far.
	BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	StringBuilder sb = new StringBuilder();
	String line = null;
	while (true) {
	    try {
		line = br.readLine();
		if (line == null) {
		    break;
		}
	    } catch (IOException e) {
		e.printStackTrace();
		break;
	    }
	    sb.append(line);
	}
	try {
	    br.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	
	return sb.toString();
    }
    
    public static String getStringFromFile(File file) {
	FileInputStream fp = null;

	try {
	    fp = new FileInputStream(file);
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		// Null means the file could not be opened; an empty file gives an empty string.
		return null;
	}
	String data = FileUtilities.convertStreamToString(fp);
	try {
	    fp.close();
	} catch (IOException e) {
		e.printStackTrace();
	}

	return data;
    }
}
