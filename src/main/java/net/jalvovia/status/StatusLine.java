/*
 * Parses an HTTP status line such as "HTTP/1.1 200 OK" into a protocol, a three-digit code and a
 * reason, and prints it back. parse reports malformed input with a checked ProtocolException.
 * parseUnchecked runs the same checks but lets that exception escape undeclared through rethrow.
 * Apart from that, the two differ only in the kind they store, which toString reads but formats
 * identically. Lines starting "ICY " are also accepted and mapped to HTTP/1.0.
 */
package net.jalvovia.status;

import okhttp3.Protocol;

public final class StatusLine {
  /**
   * 0 when built by parse and 1 when built by parseUnchecked; other values can only come through
   * the constructor.
   */
  public final int kind;

  public final Protocol protocol;

  public final int code;

  /**
   * The text after the code and one space, or empty when the line ends right after the code.
   */
  public final String reason;

  public StatusLine(Protocol protocol, int code, String reason, int kind) {
    this.kind = kind;
    this.protocol = protocol;
    this.code = code;
    this.reason = reason;
  }

  public static StatusLine parse(String statusLine) throws java.net.ProtocolException {
    Protocol protocol;
    int codeStart;
    // "HTTP/1.x " needs at least 9 characters with a space at index 8, and index 7 holds the minor
    // version digit.
    if (statusLine.startsWith("HTTP/1.")) {
      if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
        throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
      }
      // Subtracting '0' turns the digit into a number, so '1' gives 1; any other character gives a
      // value that falls to the default rejection.
      int httpMinorVersion = statusLine.charAt(7) - '0';
      codeStart = 9;
      switch (httpMinorVersion) {
        case 0:
          protocol = Protocol.HTTP_1_0;
          break;

        case 1:
          protocol = Protocol.HTTP_1_1;
          break;

        default:
          throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
      }
    } else if (statusLine.startsWith("ICY ")) {
      protocol = Protocol.HTTP_1_0;
      codeStart = 4;
    } else {
      throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
    }

    // Three characters must follow codeStart; for example, "ICY 200" has length 7, which is 4 + 3.
    if (statusLine.length() < codeStart + 3) {
      throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
    }

    int code;
    try {
      // Non-numeric text such as "2x0" makes parseInt throw, and that is turned into the same
      // ProtocolException.
      code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
    } catch (NumberFormatException e) {
      throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
    }

    String reason = "";
    // Anything after the code must start with a space. "HTTP/1.1 200 OK" gives reason "OK", while
    // "HTTP/1.1 2000" is rejected because index 12 is '0'.
    if (statusLine.length() > codeStart + 3) {
      if (statusLine.charAt(codeStart + 3) != ' ') {
        throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
      }
      reason = statusLine.substring(codeStart + 4);
    }

    return new StatusLine(protocol, code, reason, 0);
  }

  // Same parsing as parse(), but the result has kind 1 and the checked exception is rethrown unchecked.
  public static StatusLine parseUnchecked(String statusLine) {
    try {
      Protocol protocol;
      int codeStart;
      if (statusLine.startsWith("HTTP/1.")) {
        if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
          throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
        }
        int httpMinorVersion = statusLine.charAt(7) - '0';
        codeStart = 9;
        switch (httpMinorVersion) {
          case 0:
            protocol = Protocol.HTTP_1_0;
            break;

          case 1:
            protocol = Protocol.HTTP_1_1;
            break;

          default:
            throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
        }
      } else if (statusLine.startsWith("ICY ")) {
        protocol = Protocol.HTTP_1_0;
        codeStart = 4;
      } else {
        throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
      }

      if (statusLine.length() < codeStart + 3) {
        throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
      }

      int code;
      try {
        code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
      } catch (NumberFormatException e) {
        throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
      }

      String reason = "";
      if (statusLine.length() > codeStart + 3) {
        if (statusLine.charAt(codeStart + 3) != ' ') {
          throw new java.net.ProtocolException("Unexpected status line: " + statusLine);
        }
        reason = statusLine.substring(codeStart + 4);
      }

      return new StatusLine(protocol, code, reason, 1);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    switch (this.kind) {
      case 0:
        // Any protocol other than HTTP_1_0 prints as HTTP/1.1, and a parsed "ICY" line prints as
        // HTTP/1.0.
        result.append(protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1");
        break;

      default:
        result.append(protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1");
        break;
    }

    result.append(' ').append(code);
    // parse always stores a non-null reason, so the space is added even when the reason is empty:
    // "HTTP/1.1 204" prints as "HTTP/1.1 204 ".
    if (reason != null) {
      result.append(' ').append(reason);
    }
    return result.toString();
  }

  // Throws the given throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown as it is. This method never
    // returns, and the caller's throw exists only to satisfy the compiler.
    throw (T) thrown;
  }
}
