// Stand-in for App Inventor.
package com.google.appinventor.components.common;

public enum ComponentCategory {
  EXTENSION
}
