/*
 * Tests registration, sign-in and sign-out under /login/access/ through Browser sessions. register
 * posts a fresh name, built from System.nanoTime() modulo a billion, and returns it with the
 * digits the page shows after the password label. logIn posts the login form and returns the page
 * reached after redirects. The tests compare pages, Browser.uri and mailed messages.
 */
package _jsp._login._access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import _jsp.Browser;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class LoginTest
{
  static final String DIR = "/login/access/";

  /** Registers a new user on the browser's page; returns { name, password }. */
  static String[] register(Browser b, String email) throws Exception
  {
    String name = "王" + System.nanoTime() % 1000000000;
    // Matches the digits between the label and <br>; find must succeed before group(1) is read.
    Matcher pw = Pattern.compile("密碼: (\\d+)<br>").matcher(
      b.post(DIR + "register.jsp", "Username", name, "Email", email, "Register", "註冊"));
    assertTrue(pw.find());
    return new String[] { name, pw.group(1) };
  }

  static String logIn(Browser b, String name, String password) throws Exception
  {
    return b.post(DIR + "login.jsp", "Username", name, "Password", password, "Login", "登入網站");
  }

  @Test
  void registerShowsAndMailsPasswordAndRefusesTakenName() throws Exception
  {
    Browser b = new Browser();
    String email = "u" + System.nanoTime() + "@test.example";
    String[] user = register(b, email);
    var mail = Browser.mailTo(email);
    assertEquals("網站註冊成功 -- 密碼通知", mail.getSubject());
    // The mail lists the name and password on lines separated by CRLF.
    assertTrue(mail.getContent().toString().contains("使用者名稱: " + user[0] + "\r\n密碼: " + user[1]));
    String again = b.post(DIR + "register.jsp", "Username", user[0], "Email", email, "Register", "註冊");
    assertTrue(again.contains("使用者名稱已經存在!"));
    // A refused name must not show a new password.
    assertTrue(!again.contains("密碼: "));
  }

  @Test
  void malformedAddressRegistersNothingAndLeavesNameFree() throws Exception
  {
    Browser b = new Browser();
    String name = "王" + System.nanoTime() % 1000000000;
    // An empty address must not register the name, so the same name succeeds on the next post.
    assertTrue(!b.post(DIR + "register.jsp", "Username", name, "Email", "", "Register", "註冊").contains("密碼: "));
    String page = b.post(DIR + "register.jsp", "Username", name, "Email", "u" + System.nanoTime() + "@test.example", "Register", "註冊");
    assertTrue(page.contains("使用者註冊成功!") && page.contains("密碼: "), page);
  }

  @Test
  void logInWithRightPasswordOnlyAndSeeMembersPage() throws Exception
  {
    Browser b = new Browser();
    String[] user = register(b, "login@test.example");
    assertTrue(logIn(b, user[0], user[1] + "0").contains("名稱或密碼錯誤!"));
    // A wrong password leaves the browser on login.jsp.
    assertTrue(b.uri.getPath().endsWith("login.jsp"));
    String index = logIn(b, user[0], user[1]);
    // A correct login redirects to index.jsp in this directory, served by the class that reuses
    // the /login/mysql/ members page.
    assertEquals(DIR + "index.jsp", b.uri.getPath());
    assertTrue(index.contains("歡迎使用者[" + user[0] + "]進入網站!"));
  }

  @Test
  void membersPageSendsStrangerToErrorPage() throws Exception
  {
    Browser b = new Browser();
    assertTrue(b.get(DIR + "index.jsp").contains("請先登入網站!"));
    assertEquals(DIR + "error.jsp", b.uri.getPath());
  }

  @Test
  void logOutEndsTheSignIn() throws Exception
  {
    Browser b = new Browser();
    String[] user = register(b, "logout@test.example");
    logIn(b, user[0], user[1]);
    b.get(DIR + "logout.jsp");
    // Logging out redirects to login.jsp; after that, index.jsp sends the browser to error.jsp.
    assertEquals(DIR + "login.jsp", b.uri.getPath());
    b.get(DIR + "index.jsp");
    assertEquals(DIR + "error.jsp", b.uri.getPath());
  }
}
