/*
 * Wraps a ClientControl attribute store as typed profile settings for the Android client. Each
 * getter reads a named string attribute and converts it, and each setter writes one back, storing
 * null as an empty string. Lists such as servers, session sizes and enabled USB devices are kept
 * as single strings joined and split on semicolons. A ClientDevice supplies the connected USB
 * devices, and a resource bundle supplies localized text to recognize. Parceling writes and reads
 * no fields.
 */
package com.oracle.vdc.android;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.oracle.vdc.control.ClientControl;
import com.oracle.vdc.control.ClientDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * The Java class representing the Profile class from GUI
 */
public class Profile implements Parcelable{
	
	/**
	 * Valid range for the Resolution attribute; setResolution maps anything outside 0..1 to
	 * STANDARD_RESOLUTION.
	 */
	static final int STANDARD_RESOLUTION = 0;
	static final int HIGH_RESOLUTION     = 1;
	
	/**
	 * Holds every profile attribute read or written here; both constructors create a new one.
	 */
	ClientControl control = null;
	/**
	 * Source of the connected USB device names used by getUSBDisplayList.
	 */
	ClientDevice device = null;
	/**
	 * Used only to recognize the localized find-automatically server entry when the server list is
	 * rewritten.
	 */
	ResourceBundle bundle;

	public Profile() {
		control = new ClientControl();
		device  = new ClientDevice();
		bundle = ResourceBundle.getBundle("com/oracle/vdc/gui/i18n/Bundle");

	}
	
	/**
	 * readFromParcel runs before the fields are assigned and reads nothing, so a Profile built
	 * this way ends up like one from the no-arg constructor.
	 */
	public Profile(Parcel in) {
		readFromParcel(in);
		bundle = ResourceBundle.getBundle("com/oracle/vdc/gui/i18n/Bundle");
		control = new ClientControl();
		device  = new ClientDevice();
	}
	
	public void loadProfile() {
		control.loadProfile();
	}

	public int checkProfileExists() {
		return control.checkProfileExists();
	}
	
	public void setProfileName(String profileName) {
		control.setProfileName(profileName);
	}
	
	public void saveProfile() {
		control.saveProfile();
	}
	
	/**
	 * Reads the USBEnableList attribute and discards the result.
	 */
	public void reloadUSB() {
		getUSBEnableList();
	}
	
	/**
	 * An absent Id reads as an empty string rather than null.
	 */
	public String getClientID() {
		String id = control.getAttribute("Id");
		return (id==null) ? "" :id;
	}

	/**
	 * Splitting on runs of semicolons drops empty entries between them, and String.split drops
	 * trailing empties, so "a;;b;" yields [a, b]; a leading semicolon still yields a leading empty
	 * entry. An absent or empty attribute gives an empty list.
	 */
	public ArrayList<String> getServerList() {
		String server = control.getAttribute("Server");
		ArrayList<String> serverList = new ArrayList<String>();
		
		if(server != null && !server.isEmpty()) {
			serverList.addAll( Arrays.asList(server.split("[;]+")));
		}
		
		return serverList;
	}

	public void setServerList(String serverlist) {
		control.setAttribute("Server", serverlist);
	}

	/**
	 * Moves serverName to the front of the server list and writes the list back with a semicolon
	 * after each entry. Example: stored "a;b;c;" with serverName "b" gives [b, a, c], saved as
	 * "b;a;c;". A name not yet in the list is simply prepended.
	 */
	public void setConnectedServerName(String serverName) {
		ArrayList<String> list = getServerList();
		String serverlist = "";

		if(list != null) {
			/* replace same server_name in the list by the server_name
			 * entered by user in  the first position the list. 
			 */
			list.remove(serverName);
			// Only the first equal entry was removed, so a name listed twice keeps one later copy.
			list.add(0, serverName);
			
			for(Iterator<String> i = list.iterator(); i.hasNext();) {
				String element = i.next();
				// An entry equal to the localized find-automatically text is saved as a fixed
				// English string, so the stored attribute does not depend on the display language.
				if(element.equals(bundle.getString("Server.findautomatically"))) {
					element = "Find automatically";
				}
				
				serverlist += element;
				serverlist += ";";
			}
			setServerList(serverlist);
		}
	}
 
	/**
	 * The most recently connected server is the first entry, because setConnectedServerName keeps
	 * it there.
	 */
	public String getConnectedServerName() {
		ArrayList<String> list = getServerList();
		return (list != null && !list.isEmpty()) ? list.get(0) : "";
	}
	
    /**
     * A stored value carries the trailing semicolon added by setSessionSize, which is cut off
     * here, so "1024x768;" returns "1024x768". With no stored value, the first size DisplayPanel
     * computes for the activity and the current fullscreen setting is returned.
     */
    public String getSessionSize(Activity activity) {
    	String sessionSize = control.getAttribute("SessionSize");
  	
        if (sessionSize == null) {
            sessionSize = (String) ( DisplayPanel.calculateSessionSizes( activity, isFullscreenModeEnabled() )[0] );
        } else {
        	sessionSize = sessionSize.substring(0, sessionSize.length()-1);
        }
        
        return sessionSize;
    }
    
    public void setSessionSize(String sessionSize) {
        if (sessionSize != null) {
              getSessionSizeList();
              // Stored with a trailing semicolon, which getSessionSize strips again.
              String sessionSizeList = sessionSize + ";";
              control.setAttribute("SessionSize", sessionSizeList);
        }
    }
    
    /**
     * Returns the raw stored value, trailing semicolon included, or an empty string when absent.
     */
    public String getSessionSizeList() {

    	String sessionSize = control.getAttribute("SessionSize");
    	
        if (sessionSize == null) {
              sessionSize = "";
        }
        
        return sessionSize;
    }

    public void setResolution(int resolution) {
    	int value = resolution;
        // Example: 5 or -1 is stored as "0".
        if (resolution < STANDARD_RESOLUTION || resolution > HIGH_RESOLUTION) {
              value = STANDARD_RESOLUTION;
        }
        control.setAttribute("Resolution", Integer.toString(value));
    }
    
    /**
     * Absent and non-numeric values both give 0, the STANDARD_RESOLUTION value; a stored number
     * outside 0..1 is returned unchanged.
     */
    public int getResolution() {
        String res = control.getAttribute("Resolution");
        int resolution = 0;
        if (res == null) {
              res = Integer.toString(STANDARD_RESOLUTION);
        }
        try {
              resolution = Integer.parseInt(res);
        } catch (NumberFormatException e) {
              // Do nothing
        }

        return resolution;
    }
    
    public boolean isAutoSize() {
           // Only the exact, case-sensitive string "true" counts as enabled, and an absent
           // attribute reads as false. Every is* method here follows this rule.
           return "true".equals(control.getAttribute("AutoSize"));
    }
    
    /**
     * Null is stored as an empty string, which every is* method reads as false; the other string
     * setters here follow the same null rule.
     */
    public void setAutoSize(String autosize) {
    	String value = autosize;
       if (autosize == null) {
             value = "";
        }
        control.setAttribute("AutoSize", value);
    }
    
    public boolean isCompression() {
        return "true".equals(control.getAttribute("Compression"));
    }
    	
	public void setCompression(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("Compression", value);
	}
	
    public boolean isLossless() {
        return "true".equals(control.getAttribute("Lossless"));
    }
    
    public void setLossless(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("Lossless", value);
    }

    /**
     * An absent or non-numeric BW gives 75.
     */
    public int getBW() {
        int bw = stringToIntegerConversion(control.getAttribute("BW"), 75);
        
        return bw;
    }
    
    public void setBW(String bw) {
    	String value = bw;
    	if (bw == null) {
    		value = "";
    	}
    	control.setAttribute("BW", value);
      
    }
    
    /**
     * An absent or non-numeric MTU gives 1500.
     */
    public int getMTU() {
        int mtu = stringToIntegerConversion(control.getAttribute("MTU"), 1500);
        
        return mtu;
    }
    
    public void setMTU(String mtu) {
    	String value = mtu;
    	if (mtu == null) {
    		value = "";
    	}
          control.setAttribute("MTU", value);
    }
    
    /**
     * An absent or non-numeric protocol gives 0.
     */
    public int getNetworkProtocol() {
         int prot = stringToIntegerConversion(control.getAttribute("NetworkProtocol"), 0);
         
         return prot;
    }
    
    public void setNetworkProtocol(String protocol) {
    	String value = protocol;
    	if (protocol == null) {
    		value = "";
    	}
          control.setAttribute("NetworkProtocol", value);
    }
    
    public void setMTUAutoDetect(String state) {
    	String value = state;
        if (state == null) {
              value = "";
        }
        control.setAttribute("MTUAutoDetect", value);
 } 

    public boolean isMTUAutoDetectEnabled() {
           return "true".equals(control.getAttribute("MTUAutoDetect"));
    }
	
    public String getKeyboardCountryCode() {
           String countryCode = control.getAttribute("KeyboardCountryCode");
           if (countryCode == null) {
        	   countryCode = "";
           }
        return countryCode;
     } 

	public void setKeyboardCountryCode(String code) {
    	String value = code;
        if (code == null) {
              value = "";
        }
        control.setAttribute("KeyboardCountryCode", value);
	}

    public boolean isAudioEnabled() {
   	 return "true".equals(control.getAttribute("Audio"));
   }
   
	public void setAudio(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("Audio", value);
   }
	
    public boolean isAudioRecordEnabled() {
   	 return "true".equals(control.getAttribute("AudioRecord"));
   }

	public void setAudioRecord(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("AudioRecord", value);
   }
   
    public boolean isClipboardEnabled() {
   	 return "true".equals(control.getAttribute("Clipboard"));
   }
	
	public void setClipboard(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("Clipboard", value);
   }

    public boolean isSaveSecureEnabled() {
    	return "true".equals(control.getAttribute("SaveSecure"));
    }
    
    public void setSaveSecure(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("SaveSecure", value);
    }
    
    public boolean isUSBEnabled() {
   	 return "true".equals(control.getAttribute("USB"));
   }
   
	public void setUSB(String enable) {
        String value = enable;
        if (enable == null) {
              value = "";
      }
      control.setAttribute("USB", value);
}

	/**
	 * Unlike getServerList, an absent attribute gives a one-element list holding an empty string,
	 * not an empty list, so an isEmpty test will not treat it as empty.
	 */
	public ArrayList<String> getUSBEnableList(){
		String USBEnable =  control.getAttribute("USBEnableList");
		ArrayList<String> USBEnableList = new ArrayList<String>();
					
		if (USBEnable != null) {
				USBEnableList.addAll( Arrays.asList(USBEnable.split("[;]+")));
		} else {
				USBEnableList.addAll( Arrays.asList( new String[] { "" } ));
		}
		
		return USBEnableList;
	}
	
	/**
	 * Joins the device names with semicolons and splits them again, so empty names drop out and a
	 * name containing a semicolon becomes several entries. Example: ["x", "y"] gives [x, y]; no
	 * devices gives "", which splits to [""].
	 */
	public ArrayList<String> getUSBDisplayList() {
		String USBConnected = "";
		String[] connectedList = device.getUSBList();
		ArrayList<String> USBDisplayList = null;
		
		for (int clist = 0; clist < connectedList.length; clist++) {
			USBConnected += connectedList[clist];
		    USBConnected += ";";
		}
		      
		if (USBConnected != null) {
			USBDisplayList = new ArrayList<String>();
			USBDisplayList.addAll( Arrays.asList( USBConnected.split("[;]+") ) );
		}
		      
		return USBDisplayList;
		   }

	public void setUSBEnableList(String usblist){
        String value = usblist;
        if (usblist == null) {
              value = "";
        }
		control.setAttribute("USBEnableList", value);        	
	}
	
    public String getAudioPlaybackDevice() {
   	 	String audiodevice = control.getAttribute("AudioPlaybackDevice");
   	 	if (audiodevice == null) {
   	 		audiodevice = "";
   	 	}
        return audiodevice;
    }
    
    public String getAudioRecordDevice() {
   	 	String audiodevice = control.getAttribute("AudioRecordDevice");
   	 	if (audiodevice == null) {
   	 		audiodevice = "";
   	 	}
        return audiodevice;
    }

    public void setAudioPlaybackDevice(String device) {
    	String value = device;
        if (device == null) {
              value = "";
        }
        control.setAttribute("AudioPlaybackDevice", value);
    }
    
    public void setAudioRecordDevice(String device) {
    	String value = device;
        if (device == null) {
              value = "";
        }
        control.setAttribute("AudioRecordDevice", value);
    }
	
	public void setDynamicSessionResize(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("DynamicSessionResize", value);
	}

	public boolean isDynamicSessionSizeEnabled() {
           return "true".equals(control.getAttribute("DynamicSessionResize"));
    }
	
	public void setFullscreenMode(String enable) {
    	String value = enable;
        if (enable == null) {
              value = "";
        }
        control.setAttribute("Fullscreen", value);
	}
    
    public boolean isFullscreenModeEnabled() {
           return "true".equals(control.getAttribute("Fullscreen"));
    }

	
	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for text such as "12a", so
	 * both cases return defaultValue.
	 */
	public int stringToIntegerConversion(String string, int defaultValue) {        
        int n = defaultValue;
        
        try {
            n = Integer.parseInt(string);
        } catch (NumberFormatException e) {
              // Do nothing
        }
        
        return n;
  }
	
	 /** Used when marshalling the parcel. */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
            // Builds a Profile with the no-arg constructor and ignores the parcel, so the new
            // object gets its values from a new ClientControl.
            @Override
            public Profile createFromParcel(Parcel in) {
                return new Profile();
            }

            @Override
            public Profile[] newArray(int size) {
                return new Profile[size];
            }
    };

    @Override
	public int describeContents() {
		// Nothing special to report here
        return 0;
	}
	
	/**
	 * Writes nothing, so a parceled Profile carries no field values.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
	
	}
	
	/**
	 * Reads nothing, matching writeToParcel; the Parcel constructor calls it before control and
	 * device are assigned.
	 */
	public void readFromParcel(Parcel in) {
	
	}
}
