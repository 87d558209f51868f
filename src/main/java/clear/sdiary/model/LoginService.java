/*
 * Holds a process-wide login flag in a static field that starts out false.
 */
package clear.sdiary.model;

public class LoginService {

  public static boolean is_login = false;

}
