/*
 * Declares one permission name string as a static constant for other code to reference.
 */
package com.evberex.crmdev;

public final class Manifest {
  
  public static final class permission {
    public static final java.lang.String crmapp="getui.permission.GetuiService.com.chery.crmapp";
  }
}
