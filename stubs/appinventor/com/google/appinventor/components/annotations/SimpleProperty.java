// Stand-in for App Inventor.
package com.google.appinventor.components.annotations;

public @interface SimpleProperty {
  /**
   * This stub defaults to BEHAVIOR; App Inventor's own annotation defaults to UNSET.
   */
  PropertyCategory category() default PropertyCategory.BEHAVIOR;
  String description() default "";
}
