/*
 * Toggles the connected state of the wired-headset and AUX_DIGITAL outputs by reflection on the
 * hidden android.media.AudioSystem class, looking up device constants by field name and then
 * calling its setDeviceConnectionState.
 */
package ics.termsdk;

import ics.pub.LogFile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AudioDevOutput
{
    /**
     * Null when the class is not found; every later call then fails inside its try block and
     * yields -999.
     */
    Class<?> _audioSystem;

    public AudioDevOutput()
    {
        super();
        try
        {
            _audioSystem = Class.forName("android.media.AudioSystem");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    public void forceRouteHDMI(boolean bOpen)
    {
        // False marks the wired headset connected and AUX_DIGITAL disconnected; true does the
        // reverse.
        Boolean off = false;
        Boolean on = true;

        if (bOpen)
        {
            setDeviceConnectionState("DEVICE_OUT_WIRED_HEADSET", off);
            setDeviceConnectionState("DEVICE_OUT_AUX_DIGITAL", on);
        }
        else
        {
            setDeviceConnectionState("DEVICE_OUT_WIRED_HEADSET", on);
            setDeviceConnectionState("DEVICE_OUT_AUX_DIGITAL", off);
        }
    }

    // method of AudioSystem
    private int getConstantValue(String filedName)
    {
        Field field;

        try
        {
            // Reads a static int field, for which the get argument is ignored; -999 marks a failed
            // lookup.
            field = _audioSystem.getDeclaredField(filedName);
            int result = (Integer) field.get(Integer.TYPE);
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return -999;
    }

    private int setDeviceConnectionState(int device, int state, String device_address)
    {
        try
        {
            // Uses the four-argument form with an empty last string; -999 comes back if the method
            // is missing or throws.
            Method method = _audioSystem.getMethod("setDeviceConnectionState", new Class[] { Integer.TYPE, Integer.TYPE,
                    String.class, String.class });
            return (Integer) method.invoke(_audioSystem, device, state, device_address, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return -999;
    }

    private int setDeviceConnectionState(String deviceName, Boolean bOpen)
    {
        int nDev = getConstantValue(deviceName);
        int nState =  bOpen ? 1 : 0;
        int ret = setDeviceConnectionState(nDev, nState, "");
        LogFile.i("AudioDevOutput", "nDev = " + nDev + ", ret = " + ret);
        
        return ret;
    }

}
