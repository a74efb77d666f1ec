/*
 * Holds a single id, ic_launcher, for the mipmap resource of that name.
 */
package ch.elvinix.florapp;

public abstract class R$mipmap {
  public static int ic_launcher = 2131623936;
}
