/*
 * Filename filter that accepts names whose lowercase form ends with any listed extension; dir is
 * not consulted.
 */
package com.lannotor;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {
  private final String[] extensions_;

  ExtensionFilter(String[] exts) {
    this.extensions_ = exts;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public boolean accept(File dir, String name) {
	  boolean accFlag = false;
	  for (String ext : extensions_) {
		  // Only the name is lowercased, so "A.TXT" matches ".txt" but an entry ".TXT" never
		  // matches.
		  if (name.toLowerCase().endsWith(ext)) {
			  accFlag = true;
			  break;
		  }
	  }
  	  return accFlag;
  }
}
