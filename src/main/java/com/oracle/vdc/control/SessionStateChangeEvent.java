/*
 * Records one transition of a connection session as a value object: the state it left, the state
 * it entered and an integer code passed in with them. Listeners can read each part directly, or
 * call getStateString to turn the new state into display text from the GUI resource bundle.
 */
package com.oracle.vdc.control;

import java.util.ResourceBundle;

public class SessionStateChangeEvent {
  SessionState oldState;
  SessionState newState;
  /**
   * Stored as given and only returned by getStateCode; nothing in this class reads or checks its
   * value.
   */
  int stateCode;

  public SessionStateChangeEvent (SessionState oldstate, SessionState newstate, int statecode) {
    oldState = oldstate;
    newState = newstate;
    stateCode = statecode;

  }

  /**
   * @return the oldState
   */
  public SessionState getOldState () {
    return oldState;
  }

  /**
   * @return the newState
   */
  public SessionState getNewState () {
    return newState;
  }

  @Override
  public String toString () {
    return "StateChange oldState=" + oldState + " newState=" + newState;
  }

  /**
   * @return the StateCode
   */
  public int getStateCode () {
    return stateCode;
  }

  /**
   * Maps only newState to text and ignores oldState and stateCode; the bundle is looked up again
   * on each call. newState must not be null, since switching on a null enum throws
   * NullPointerException. A missing bundle or key throws MissingResourceException.
   */
  public String getStateString () {
    String statecodestring = "";
    ResourceBundle bundle =
        ResourceBundle.getBundle ("com/oracle/vdc/gui/i18n/Bundle");
    switch (newState) {
    case UNINITIALIZED:
      statecodestring = bundle.getString ("SessionState.Uninitialized");
      break;
    case CONNECT_CONFIG:
      statecodestring = bundle.getString ("SessionState.ConnectConfig");
      break;

    case CONNECT_DHCP:
      statecodestring = bundle.getString ("SessionState.ConnectDHCP");
      break;

    case CONNECT_PARMS:
      statecodestring = bundle.getString ("SessionState.ConnectParams");
      break;

    case CONNECT_VENDOR:
      // no text is shown for this state
      statecodestring = "";
      break;

    case CONNECT_VENDOROPTIONS:
      statecodestring = bundle.getString ("SessionState.ConnectVendorOptions");
      break;
    case CONNECT_DEFAULTSERVER:
      statecodestring = bundle.getString ("SessionState.DefaultServer");
      break;
    case CONNECT_DNSLOOKUP:
      statecodestring = bundle.getString ("SessionState.DNSLookup");
      break;
    case CONNECT_BROADCAST:
      statecodestring = bundle.getString ("SessionState.Broadcast");
      break;
    case SERVERQBROADCAST:
      // no text is shown for this state
      statecodestring = "";
      break;
    case CONNECTINGTCP:
      statecodestring = bundle.getString ("SessionState.ConnectingTCP");
      break;

    case DISCONNECTED:
      statecodestring = bundle.getString ("SessionState.Disconnected");
      break;
    case CONNECTED:
      statecodestring = bundle.getString ("SessionState.Connected");
      break;
    case REDIRECTING:
      statecodestring = bundle.getString ("SessionState.Redirecting");
      break;
    case ERROR:
      statecodestring = bundle.getString ("SessionState.Error");
      break;
    // Every constant is matched above, so this branch and the two blank cases all return the empty
    // string set at the start.
    default:
      break;
    }

    return statecodestring;
  }

  /**
   * Adding a constant here needs a matching case above, or its text falls through to the empty
   * default.
   */
  public enum SessionState {
    UNINITIALIZED, CONNECT_CONFIG, CONNECT_DHCP, CONNECT_PARMS, CONNECT_VENDOR, CONNECT_VENDOROPTIONS, CONNECT_DEFAULTSERVER, CONNECT_DNSLOOKUP, CONNECT_BROADCAST, SERVERQBROADCAST, CONNECTINGTCP, DISCONNECTED, CONNECTED, REDIRECTING, ERROR
  }
}
