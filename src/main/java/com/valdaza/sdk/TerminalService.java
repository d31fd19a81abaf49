/*
 * Wraps a set of native conferencing and terminal libraries for Android through JNA. A static
 * block loads the shared libraries, INetClientLib declares the exported C functions, and
 * INetClient is the Java facade that turns Java objects into native buffers and decodes the
 * results. Control requests go through INetClient.ClientControl or ClientHandleControl; the latter
 * routes by the high 16 bits of the code to a per-area method that packs arguments with SPointer
 * before calling the library. Native events come back through one CBLibEventImpl and several
 * per-feature callback objects, which decode raw pointers before calling the application's
 * handlers. Handles travel as long values, and Java objects attached to terminals or conferences
 * live in an IndexJavaObjects list whose index plus one is stored on the native side.
 */
package com.valdaza.sdk;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceView;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts mainly as a namespace: the constants, struct mirrors and conversion helpers are all static,
 * and the single instance made by Init is held in the private _instance field, which nothing in
 * this class reads apart from Init's null check.
 */
public class TerminalService{

    private static TerminalService _instance;

    static {
        // Loads the native libraries one by one inside a single try block, so the first
        // UnsatisfiedLinkError skips every library after it in the list; the error is logged and
        // printed but not rethrown, and class initialisation still completes.
        try {
            // jna.protected is a JNA system property that asks JNA to turn native memory access
            // faults into Java errors where the platform supports it; it is set here, before any
            // library is loaded, so it is in place ahead of the first native call.
            System.setProperty("jna.protected", "true");
            System.loadLibrary("SystemContext");
            System.loadLibrary("dbc");
            System.loadLibrary("UserAgent");
            System.loadLibrary("SessionSrv");
            System.loadLibrary("SessionService");
            System.loadLibrary("TerminalService");
            System.loadLibrary("ConferenceService");
        } catch (UnsatisfiedLinkError e) {
            Log.i("TerminalServiceJava", "*******load library failed");
            e.printStackTrace();
        }
        _instance = null;
    }

    /**
     * Creates the instance once. Because calling a static method forces class initialisation,
     * invoking Init also guarantees that the static block has already tried to load the libraries,
     * which is what INetClient's constructor depends on.
     */
    static public void Init(){
        if(_instance == null)
            _instance = new TerminalService();
    }

	static public class TERMINAL_SUBTYPE{
		public static final int RADIO = 10;
		public static final int NORMAL = 0;

		public static final int SUBTYPE_1 = 0;
		public static final int SUBTYPE_2 = 0;
		public static final int SUBTYPE_3 = 0;
		public static final int SUBTYPE_4 = 0;
		public static final int SUBTYPE_5 = 0;
		public static final int SUBTYPE_6 = 0;
		public static final int SUBTYPE_7 = 0;
		public static final int SUBTYPE_8 = 0;
		public static final int SUBTYPE_9 = 0;
	}
    /**
     * 0x8001 falls inside the TERMINAL_TYPE_FOREIGNER range further down, which runs from 0x8000
     * up to 0x8100.
     */
    static public final int TERMINAL_GENEAL_SUBTYPE_BANYAN = 0x8001;

    static public final int CMS_STATE_UNAVAILABLE = 0;
    static public final int CMS_STATE_AVAILABLE = 1;

    static public final int SVC_STATE_UNAVAILABLE = 0;
    static public final int SVC_STATE_AVAILABLE = 1;
    
    /**
     * Event codes passed to INetClientCallback.OnNetClientEvent; CBLibEventImpl hands over the
     * first int of the event buffer as the Integer parameter, or 0 when the buffer pointer is
     * null.
     */
    static public final int NETCLIENT_EVENT_STATE_CHANGE = 0;
    static public final int NETCLIENT_EVENT_CMS_STATE = 1;
    static public final int NETCLIENT_EVENT_DCS_STATE = 2;

    /**
     * Return codes. Most methods here treat 0 as success and check ret == 0; FSControl's
     * GET_ROOTURL branch is the exception and treats a positive result as success.
     */
    static public final int NCRET_OK = 0;
    static public final int NCRET_PENDING = 115;

    /**
     * Carries one NETCLIENT_CTLCODE_NEW_HANDLE request: param is the Java-side creation argument,
     * pParam the native block ClientControl builds from it according to the handle type, and
     * handle receives the new handle the library writes back.
     */
    static public class NETCLIENT_NEW_HANDLE_PARAM{
    	public long handle = 0;
    	public Pointer pParam = null;
    	public Object param = null;
    	/**
    	 * Packs two pointer-sized slots, the handle then pParam, into a zeroed block of
    	 * 2*POINTER_SIZE bytes: offsets 0 and 8 on 64-bit, 0 and 4 on 32-bit. ClientControl reads
    	 * slot 0 back after the call to obtain the new handle.
    	 */
    	Pointer toPointer(){
    		SPointer sp = new SPointer(Native.POINTER_SIZE*2);
    		sp.pushPointerLong(handle);
    		sp.push(this.pParam);    	
    		return sp.ptr;
    	}
    	/**
    	 * Reads the same two-slot layout that toPointer writes; param is left null because only
    	 * the native pointer is present in the block.
    	 */
    	static NETCLIENT_NEW_HANDLE_PARAM fromPointer(Pointer pt){
    		NETCLIENT_NEW_HANDLE_PARAM nh = new NETCLIENT_NEW_HANDLE_PARAM();
    		SPointer sp = new SPointer(pt);
    		nh.handle = sp.popPointerLong();
    		nh.pParam = sp.popPointer();
    		return nh;
    	}
    }
    
    /**
     * Values for iParam with NETCLIENT_CTLCODE_GET_INFO; ClientControl only queries the library
     * for these two selectors and returns -1 for any other without making a native call.
     */
    static public final int NETCLIENT_INFO_VERSION = 0;
    static public final int NETCLIENT_INFO_STATE = 1;

    /**
     * Selectors passed as iParam with GET_SVCINFO and SET_SVCINFO; ClientControl moves each value
     * as a single int, reading it into an OutParam or sending it from an Integer.
     */
    static public final int SVCINFO_MSG_TIMEOUT = 0;
    static public final int SVCINFO_REG_TIMEOUT = 1;
    static public final int SVCINFO_TIMER_COFF = 2;
    static public final int SVCINFO_DETECT_INTVAL = 3;
    static public final int SVCINFO_DETECT_TIMEOUT = 4;

    /**
     * Client-level codes for ClientControl; all have 0 in their high 16 bits, unlike the
     * handle-level families below, which carry an area number there. The trailing notes mark get
     * (G) or set (S) and the buffer the native side expects.
     */
    static public final int NETCLIENT_CTLCODE_GET_INFO = 0x00000000;  	    //G  void*  
    static public final int NETCLIENT_CTLCODE_SET_INFO = 0x00000001;   	    //S  void*
    static public final int NETCLIENT_CTLCODE_GET_HANDLE = 0x00000002;
    static public final int NETCLIENT_CTLCODE_SET_MAIN_VIDEOWND = 0x00000003;   	    //S  void*  SurfaceView
    static public final int NETCLIENT_CTLCODE_NEW_HANDLE = 0x00000004;    //S  NETCLIENT_NEW_HANDLE_PARAM* 
    static public final int NETCLIENT_CTLCODE_DELETE_HANDLE = 0x00000005;    //S  long* 
    static public final int NETCLIENT_CTLCODE_SET_HWND_TYPE = 0x00000006;    //S  int* 
    static public final int NETCLIENT_CTLCODE_DISABLE_SYSTEMDEVICE = 0x00000007;    //S  int* 
    static public final int NETCLIENT_CTLCODE_BIND_LOCALADDR = 0x00000008;    //S  void*  char*
    static public final int NETCLIENT_CTLCODE_GET_SVCINFO = 0x00000009;  	    //G  void*  
    static public final int NETCLIENT_CTLCODE_SET_SVCINFO = 0x0000000a;   	    //S  void*
    static public final int NETCLIENT_CTLCODE_FIND_TERMINAL = 0x0000000b;

    static public final int NETCLIENT_CTLCODE_ENABLE_ASYNC_LOGIN = 0x0000000c;    //S  int* 
    static public final int NETCLIENT_CTLCODE_ADD_NETMEDIASTREAM = 0x0000000d;
    static public final int NETCLIENT_CTLCODE_GET_NETMEDIASTREAM_DEVICE = 0x0000000e;
    static public final int NETCLIENT_CTLCODE_SET_SN_INFO = 0x0000000f;    //S  void*
    static public final int NETCLIENT_CTLCODE_SET_NETWORK_MODE = 0x00000010;    //S  int* 
    static public final int NETCLIENT_CTLCODE_SET_AUDIOMIX_MODE = 0x00000011;    //S  int* 

    /**
     * Handle types for ClientControl_NewHandle and ClientControl_GetHandle; ClientControl converts
     * a creation argument only for ConfRoom, AudioMixer, MediaRecordDevice and NetCapture, and
     * creates every other type with a null parameter block.
     */
    static public final int NETCLIENT_HANDLE_TYPE_None = 0;
    static public final int NETCLIENT_HANDLE_TYPE_MediaRecordServer = 1;
    static public final int NETCLIENT_HANDLE_TYPE_ConfRoom = 2;
    static public final int NETCLIENT_HANDLE_TYPE_VideoMixer = 3;
    static public final int NETCLIENT_HANDLE_TYPE_NetCall = 4;
    static public final int NETCLIENT_HANDLE_TYPE_Terminal = 5;
    static public final int NETCLIENT_HANDLE_TYPE_FileServer = 6;
    static public final int NETCLIENT_HANDLE_TYPE_DataMessageCenter = 7;

    static public final int NETCLIENT_HANDLE_TYPE_CustomMediaSource = 8;
    static public final int NETCLIENT_HANDLE_TYPE_CustomMediaRender = 9;
    static public final int NETCLIENT_HANDLE_TYPE_MediaDevice = 10;

    static public final int NETCLIENT_HANDLE_TYPE_PTZ = 11;
    static public final int NETCLIENT_HANDLE_TYPE_MediaRecordDevice = 12;
    static public final int NETCLIENT_HANDLE_TYPE_AudioMixer = 13;
    static public final int NETCLIENT_HANDLE_TYPE_ScreenCapture = 14;
    static public final int NETCLIENT_HANDLE_TYPE_AlarmDispatcherServer = 15;

    static public final int NETCLIENT_HANDLE_TYPE_NetCapture = 16;
    static public final int NETCLIENT_HANDLE_TYPE_NetMediaSteamDevice = 17;
    static public final int NETCLIENT_HANDLE_TYPE_AudioFileInputDevice = 18;

    //MediaRecordServer
    static public final int MEDIARECORDSERVER_CTLCODE_BASE = 0x00010000;
    /**
     * Each handle-level family keeps its area number in the high 16 bits, here 1, which
     * ClientHandleControl uses to choose MRSControl; the notes give the block each code carries
     * and the value returned.
     */
    static public final int MEDIARECORDSERVER_CTLCODE_START_RECORD = MEDIARECORDSERVER_CTLCODE_BASE+1;  		//S  record_param*  long  --> long
    static public final int MEDIARECORDSERVER_CTLCODE_STOP_RECORD = MEDIARECORDSERVER_CTLCODE_BASE+2;  		//S  long  --> long 
    static public final int MEDIARECORDSERVER_CTLCODE_START_RECORDTASK = MEDIARECORDSERVER_CTLCODE_BASE+3;  //S  record_task*  long  --> long
    static public final int MEDIARECORDSERVER_CTLCODE_STOP_RECORDTASK = MEDIARECORDSERVER_CTLCODE_BASE+4;  	//S  long  --> long
  
    //MediaRecordDevice
    static public final int MEDIARECORDDEVICE_CTLCODE_BASE = 0x000c0000;
    /**
     * Area 12 (0x000c0000 shifted right by 16); ClientHandleControl sends these to MRDevControl,
     * which returns -1 for every code.
     */
    static public final int MEDIARECORDDEVICE_CTLCODE_SET_EVENT_HANDLER = MEDIARECORDDEVICE_CTLCODE_BASE+1;  		//S  void*  
    static public final int MEDIARECORDDEVICE_CTLCODE_SET_FILENAME = MEDIARECORDDEVICE_CTLCODE_BASE+2;  		    //S  void*  
  
    //ConfRoom
    static public final int CONFROOM_CTLCODE_BASE = 0x00020000;
    /**
     * 0x00020076 still has 2 in its high half, so the ADD_MEMBERS and DEL_MEMBERS codes built on
     * it reach RoomControl like the other room codes.
     */
    static public final int CONFROOM_CTLCODE_BASE2 = 0x00020076;
    /**
     * Room codes are handled by RoomControl; a room code with no case in its switch returns -1
     * without any native call.
     */
    static public final int CONFROOM_CTLCODE_SET_INFO = CONFROOM_CTLCODE_BASE+1;  			//S  CONF_INFO_PARAM*  
    static public final int CONFROOM_CTLCODE_SET_MEMBER_INFO = CONFROOM_CTLCODE_BASE+2;  	//S  STRING_PAIR*  
    static public final int CONFROOM_CTLCODE_SET_GROUP_INFO = CONFROOM_CTLCODE_BASE+3;  	//S  CONF_GROUP_INFO*  
    static public final int CONFROOM_CTLCODE_SET_BIND_INFO = CONFROOM_CTLCODE_BASE+4;  		//S  STRING_PAIR*  
    static public final int CONFROOM_CTLCODE_START = CONFROOM_CTLCODE_BASE+5;  			//S  NULL
    static public final int CONFROOM_CTLCODE_STOP = CONFROOM_CTLCODE_BASE+6;  				//S  NULL
    /**
     * For the four member-list codes RoomControl replaces iParam with the number of handles and
     * sends the handles as pointer-width entries, or sends a null list with the caller's iParam
     * when the parameter is null.
     */
    static public final int CONFROOM_CTLCODE_INVITE_MEMBERS = CONFROOM_CTLCODE_BASE+7;  	//S  long*  long
    static public final int CONFROOM_CTLCODE_DROP_MEMBERS = CONFROOM_CTLCODE_BASE+8;  		//S  long*  long
    static public final int CONFROOM_CTLCODE_SET_VIDEOMIXSTYLE = CONFROOM_CTLCODE_BASE+9;  	    //S  int*  													      
    static public final int CONFROOM_CTLCODE_SET_MEMBER_VIDEO = CONFROOM_CTLCODE_BASE+10;
    static public final int CONFROOM_CTLCODE_SET_MEMBER_AUDIO = CONFROOM_CTLCODE_BASE+11;
    static public final int CONFROOM_CTLCODE_SET_CHANNEL_MEDIA = CONFROOM_CTLCODE_BASE+12;
    static public final int CONFROOM_CTLCODE_ANSWER_REQUEST = CONFROOM_CTLCODE_BASE+13;  			    //S  CONF_REQUEST_PARAM*
    static public final int CONFROOM_CTLCODE_GET_BIND_INFO = CONFROOM_CTLCODE_BASE+14;  		    //G  STRING_PAIR*  
    static public final int CONFROOM_CTLCODE_GET_MEDIA_SUPPORT = CONFROOM_CTLCODE_BASE+16;  		    //G  void*  
    static public final int CONFROOM_CTLCODE_SET_MEDIA_SUPPORT = CONFROOM_CTLCODE_BASE+15;  		//S  void*  
    static public final int CONFROOM_CTLCODE_SET_MEMBERS_DEFAULT_STATE = CONFROOM_CTLCODE_BASE+17;  		//S  CONF_MEMBER_STATE[]  

    static public final int CONFROOM_CTLCODE_SET_CHANNEL_MEDIAEX = CONFROOM_CTLCODE_BASE+18;  		    //S  CHAN_MEDIA_OPTIONEX*  
    static public final int CONFROOM_CTLCODE_GET_CHANNEL_MEDIAEX = CONFROOM_CTLCODE_BASE+19;  		    //G  CHAN_MEDIA_OPTIONEX*  
    static public final int CONFROOM_CTLCODE_SET_MAX_CHANNEL_COUNT = CONFROOM_CTLCODE_BASE+20;  		//S  int*  
    static public final int CONFROOM_CTLCODE_GET_MAX_CHANNEL_COUNT = CONFROOM_CTLCODE_BASE+21;  		//G  VOID*  
    static public final int CONFROOM_CTLCODE_SET_DEFAULT_CFG = CONFROOM_CTLCODE_BASE+22;  				//S  VOID*
    static public final int CONFROOM_CTLCODE_GET_AUTOANSWER = CONFROOM_CTLCODE_BASE+23;  			 	//G  VOID*
    static public final int CONFROOM_CTLCODE_SET_AUTOANSWER = CONFROOM_CTLCODE_BASE+24;  			 	//S  VOID*
    static public final int CONFROOM_CTLCODE_GET_SHOWTITLE = CONFROOM_CTLCODE_BASE+25;  			 	//G  VOID*
    static public final int CONFROOM_CTLCODE_SET_SHOWTITLE = CONFROOM_CTLCODE_BASE+26;  			 	//S  VOID*

    static public final int CONFROOM_CTLCODE_GET_VIDEOFRAMERATE = CONFROOM_CTLCODE_BASE+29;  		    //G  void*  
    static public final int CONFROOM_CTLCODE_SET_VIDEOFRAMERATE = CONFROOM_CTLCODE_BASE+30;  		    //S  void*  
    static public final int CONFROOM_CTLCODE_GET_BANDWIDTH = CONFROOM_CTLCODE_BASE+31;  		    //G  void*  
    static public final int CONFROOM_CTLCODE_SET_BANDWIDTH = CONFROOM_CTLCODE_BASE+32;  		    //S  void*  
    static public final int CONFROOM_CTLCODE_GET_FECLEVEL = CONFROOM_CTLCODE_BASE+35;  		    //G  void*  
    static public final int CONFROOM_CTLCODE_SET_FECLEVEL = CONFROOM_CTLCODE_BASE+36;  		    //S  void*  
    static public final int CONFROOM_CTLCODE_GET_VIDEOCODECSIZE = CONFROOM_CTLCODE_BASE+27;  		    //G  const_cast<VOID*>  
    static public final int CONFROOM_CTLCODE_SET_VIDEOCODECSIZE = CONFROOM_CTLCODE_BASE+28;  		    //S  const_cast<VOID*>  
    static public final int CONFROOM_CTLCODE_GET_VIDEOMIXSIZE = CONFROOM_CTLCODE_BASE+37;  		    //G  const_cast<VOID*>  
    static public final int CONFROOM_CTLCODE_SET_VIDEOMIXSIZE = CONFROOM_CTLCODE_BASE+38;  		    //S  const_cast<VOID*>  
    static public final int CONFROOM_CTLCODE_GET_VIDEOMIX_RECTS = CONFROOM_CTLCODE_BASE+39;  		    //G  const_cast<VOID*>  
    static public final int CONFROOM_CTLCODE_SET_VIDEOMIX_RECTS = CONFROOM_CTLCODE_BASE+40;  		    //S  const_cast<VOID*>  
    /**
     * These decimal codes sit in the room range too: 131106 is 0x20022, the base plus 34, 131105
     * is the base plus 33, and 131114 and 131115 are the base plus 42 and 43.
     */
    static public final int CONFROOM_CTLCODE_SET_SMOOTHFACTOR = 131106;
    static public final int CONFROOM_CTLCODE_GET_SMOOTHFACTOR = 131105;
    static public final int CONFROOM_CTLCODE_SET_CAPTION_INFO = 131114;
    static public final int CONFROOM_CTLCODE_GET_CAPTION_INFO = 131115;

    /**
     * 131113 is the base plus 41, and 131116 and 131117 are the base plus 44 and 45; all have 2 in
     * the high half and are routed to RoomControl.
     */
    static public final int CONFROOM_CTLCODE_GET_AUDIOMIX_LEVELS = 131113;
    static public final int CONFROOM_CTLCODE_GET_AUTORECALL = 131116;
    static public final int CONFROOM_CTLCODE_SET_AUTORECALL = 131117;
    
    /**
     * 131189 equals CONFROOM_CTLCODE_BASE2 minus 1 (0x20075) and 131140 is the base plus 68;
     * RoomControl has no case for either, so ClientHandleControl returns -1 for them.
     */
    static public final int CONFROOM_CTLCODE_GET_CFGS = 131189;
    static public final int CONFROOM_CTLCODE_SET_CFGS = 131140;
    static public final int CONFROOM_CTLCODE_ADD_MEMBERS = CONFROOM_CTLCODE_BASE2;
    static public final int CONFROOM_CTLCODE_DEL_MEMBERS = CONFROOM_CTLCODE_BASE2+1;

    /**
     * Selectors for GetConfInfo, which decodes the text items as strings, TYPE and STATE as
     * Integer, STARTTIME as Long, and GROUPINFO and BINDINFO as arrays whose length is the native
     * return value; other selectors yield null.
     */
    static public final int CONF_INFO_ID = 0;
    static public final int CONF_INFO_TYPE = 1;
    static public final int CONF_INFO_CREATOR = 2;
    static public final int CONF_INFO_NODEID = 3;
    static public final int CONF_INFO_CHAIRMAN = 4;
    static public final int CONF_INFO_NAME = 5;
    static public final int CONF_INFO_DESP = 6;
    static public final int CONF_INFO_PASS = 7;
    static public final int CONF_INFO_SCHEDULE = 8;
    static public final int CONF_INFO_GROUPINFO = 9;
    static public final int CONF_INFO_MEMBERINFO = 10;
    static public final int CONF_INFO_BINDINFO = 11;
    static public final int CONF_INFO_STATE = 12;
    static public final int CONF_INFO_STARTTIME = 13;
    static public final int CONF_INFO_DURATION = 14;

    /**
     * Event codes delivered through OnConfEvent; CBLibEventImpl turns INFO into a pointer-sized
     * value read from the buffer, the three MEMBER codes into the buffer address itself,
     * GROUP_INFO into an int, REQUEST into a CONF_REQUEST_PARAM, and passes null for ADD and
     * REMOVE.
     */
    static public final int CONF_EVENT_ADD = 0;
    static public final int CONF_EVENT_REMOVE = 1;
    static public final int CONF_EVENT_INFO = 2;
    static public final int CONF_EVENT_MEMBER_ADD = 3;
    static public final int CONF_EVENT_MEMBER_REMOVE = 4;
    static public final int CONF_EVENT_MEMBER_INFO = 5;
    static public final int CONF_EVENT_GROUP_INFO = 6;
    static public final int CONF_EVENT_REQUEST = 7;
    
    static public final int CONF_TYPE_TEMP = 0;
    static public final int CONF_TYPE_NORMAL = 1;
   
    
    
    static public final int CMMS_IDLE = 0;		
    static public final int CMMS_ONLINE = 1;		
    static public final int CMMS_ATTEND = 2;		
    
    static public final int VIDEOMIXER_MIX_STYLE_DEFAULT = 0x0000;
    static public final int VIDEOMIXER_MIX_STYLE_1 = 0x0001;
    static public final int VIDEOMIXER_MIX_STYLE_2 = 0x0002;
    /**
     * STYLE_2a is 0x10002, whose low 16 bits equal STYLE_2; the two differ only in the high half,
     * so comparing full values keeps them apart while masking with 0xFFFF does not.
     */
    static public final int VIDEOMIXER_MIX_STYLE_2a = 0x10002;
    static public final int VIDEOMIXER_MIX_STYLE_3 = 0x0003;
    static public final int VIDEOMIXER_MIX_STYLE_4 = 0x0004;
    static public final int VIDEOMIXER_MIX_STYLE_6 = 0x0006;
    static public final int VIDEOMIXER_MIX_STYLE_8 = 0x0008;
    static public final int VIDEOMIXER_MIX_STYLE_9 = 0x0009;
    static public final int VIDEOMIXER_MIX_STYLE_16 = 0x0010;

    /**
     * Request types and answers for CONF_EVENT_REQUEST and CONFROOM_CTLCODE_ANSWER_REQUEST;
     * toPointer(CONF_REQUEST_PARAM) attaches the member connection block only for ATTEND and
     * CHANGE_CONNECTION.
     */
    static public final int  CONF_REQUEST_ATTEND = 1;
    static public final int  CONF_REQUEST_CHANGE_CONNECTION = 2;
    static public final int  CONF_REQUEST_ANSWER_ACCEPT = 0;
    static public final int  CONF_REQUEST_ANSWER_REJECT = 1;
    
    static public final int  CONF_REQUEST_CHAIRMAN = 0;

    /**
     * Selectors for GetTerminalInfo: NAME through DEPARTMENT come back as strings, the numeric
     * items as Integer, CALL and ATTEND_CONF as handle longs, MEDIA_CONNECT and ATTEND_MEDIASTATE
     * as TERMINAL_MEDIA_CONNECT, GEO_POSITION as GEO_POSITION, and any other selector as null.
     */
    static public final int TERMINAL_INFO_NAME = 0;
    static public final int TERMINAL_INFO_ID = 1;  
    static public final int TERMINAL_INFO_DOMAIN = 2;      
    static public final int TERMINAL_INFO_DEPARTMENT = 3;    
    static public final int TERMINAL_INFO_TYPE = 4;        
    static public final int TERMINAL_INFO_LEVEL = 5;        
    static public final int TERMINAL_INFO_GRANT = 6;        
    static public final int TERMINAL_INFO_STATE = 7;        
    static public final int TERMINAL_INFO_MEDIA_CONNECT = 8;        
    static public final int TERMINAL_INFO_CALL = 9;     
    static public final int TERMINAL_INFO_PTZ = 10;     
    static public final int TERMINAL_INFO_ATTEND_CONF = 11;     
    static public final int TERMINAL_INFO_ATTEND_TYPE = 12;  
    
    static public final int TERMINAL_INFO_ATTEND_STATE = 13;  
    static public final int TERMINAL_INFO_ATTEND_MEDIASTATE = 14;   
    static public final int TERMINAL_INFO_VIDEO_SOURCE = 15;   
    static public final int TERMINAL_INFO_AUDIO_SOURCE = 16;   
    static public final int TERMINAL_INFO_GEO_POSITION = 17;   


    static public final int TERMINAL_STATE_OFFLINE = 0;
    static public final int TERMINAL_STATE_IDLE = 1;

    static public final int TERMINAL_TYPE_UNKNOWN = 0;
    static public final int TERMINAL_TYPE_GERENAL = 2;
    static public final int TERMINAL_TYPE_DISPLAY = 1;
    static public final int TERMINAL_TYPE_DESKTOP = 2;
    static public final int TERMINAL_TYPE_CAMARA = 3;
    static public final int TERMINAL_TYPE_BROWSER = 4;
    static public final int TERMINAL_TYPE_TVWALL = 5;
    static public final int TERMINAL_TYPE_MULTIVIDEODECODER = 6;
    static public final int TERMINAL_TYPE_MULTIVIDEOMIXER = 7;

    static public final int TERMINAL_TYPE_RECORDER = 30;
    static public final int TERMINAL_TYPE_CONFROOM = 258;
    
    static public final int TERMINAL_TYPE_FOREIGNER = 0x8000;
    static public final int TERMINAL_TYPE_FOREIGNER_END = 0x8100;

    /**
     * Bit flags combined in the TERMINAL_INFO_GRANT value. MASKED is the sign bit, so as an int it
     * is negative; test each flag with a bitwise AND rather than a greater-than comparison.
     */
    static public final int TERMINAL_GRANT_MASKED	= ((int)0x80000000);
    static public final int TERMINAL_GRANT_LOOKINTO	= (0x0100);
    static public final int TERMINAL_GRANT_CANPTZCTL	= (0x0040);
    static public final int TERMINAL_GRANT_CANPTZCFG	= (0x0080);			//云台配置权限
    static public final int TERMINAL_GRANT_CANPTZCONTROL = TERMINAL_GRANT_CANPTZCTL;
    static public final int TERMINAL_GRANT_CANPTZCONFIG = TERMINAL_GRANT_CANPTZCFG;			//云台配置权限

    static public final int TERMINAL_GRANT_CANBACKREPORT	= (0x0020);		//上报录像文件权限
    static public final int TERMINAL_GRANT_CANSHORTMSG	= (0x0010);			//发短消息
    static public final int TERMINAL_GRANT_CANSCANDEVICE	= (0x0008);		//扫描设备
    static public final int TERMINAL_GRANT_CANCONFIG	= (0x0004);			//配置
    static public final int TERMINAL_GRANT_CANWATCH		= (0x0002);			//监视
    static public final int TERMINAL_GRANT_CANCOMMAND	= (0x0001);			//指令

    /**
     * MEDIA_TYPE_AV is VIDEO | AUDIO, 3, so a mask can be tested bit by bit; MEDIA_FORMAT_S treats
     * only MEDIA_TYPE_AUDIO as audio and every other value, AV included, as a video format.
     */
    static public final int  MEDIA_TYPE_DEFAULT = 0;
    static public final int  MEDIA_TYPE_VIDEO = 1;
    static public final int  MEDIA_TYPE_AUDIO = 2;
    static public final int  MEDIA_TYPE_AV = MEDIA_TYPE_VIDEO | MEDIA_TYPE_AUDIO;
    
    static public final int  MEDIA_SOURCE_TYPE_NETNODE = 0;

    static public final int  NETCALL_RESULT_COUNT	           = 6;
    static public final int  NETCALL_RESULT_NONE			   = 0;
    //呼叫正常终止
    static public final int	 NETCALL_RESULT_NORMAL				   = 1;
    static public final int	 NETCALL_RESULT_NORMAL_BYLOCAL		   = 1;
    /**
     * NORMAL_BYPEER is 0x10001, whose low 16 bits equal NORMAL_BYLOCAL; masking a result with
     * 0xFFFF therefore yields 1 for a normal end from either side, while the full value tells
     * which side ended it.
     */
    static public final int	 NETCALL_RESULT_NORMAL_BYPEER		   = 0x10001;
    //呼叫异常终止(对方连接中断）
    static public final int	 NETCALL_RESULT_CONNECTION_INTERUPT	   = 2;
    //呼叫请求被取消
    static public final int  NETCALL_RESULT_CANCELED		 	   = 3;
    //呼叫请求被拒绝
    static public final int	 NETCALL_RESULT_REJECTED		   	   = 4;
    //呼叫无响应
    static public final int	 NETCALL_RESULT_NORESPONSE		   	   = 5;
    static public final int	 NETCALL_RESULT_UNKNOWN_ERROR		   	   = -1;

    static public final int  NETCALL_STATE_IDLE			 	       = 0;
    static public final int  NETCALL_STATE_CALLING			 	   = 1;
    //呼叫正常建立
    static public final int  NETCALL_STATE_CONNECTED				   = 2;
    static public final int  NETCALL_STATE_CLOSING			 	   = 3;
    static public final int  NETCALL_STATE_COMPLETED				   = 4;

    /**
     * CHANGE_SEND 0x00010002 and CHANGE_RECV 0x00020002 both carry NETCALL_STATE_CONNECTED (2) in
     * the low half, with the high half telling the two directions apart.
     */
    static public final int  NETCALL_STATE_CHANGE_SEND			 	  = 0x00010002;
    static public final int  NETCALL_STATE_CHANGE_RECV			 	  = 0x00020002;

    /**
     * Selectors for NetCall_GetInfo; of these, only TYPE and CALLINFO can also be written, through
     * NetCallControl with NETCALL_CTLCODE_SET_INFO.
     */
    static public final int  NETCALL_INFO_TYPE		 		 	         = 0;
    //连接方向
    static public final int  NETCALL_INFO_DIR		 		 	         = 1;
    static public final int  NETCALL_INFO_STATE		 		 	         = 2;
    static public final int  NETCALL_INFO_REFER		 		 	         = 3;
    static public final int  NETCALL_INFO_PEER				 	         = 4;
    static public final int  NETCALL_INFO_CONNECT			 	         = 5;
    static public final int  NETCALL_INFO_RESULT			 	         = 6;
    static public final int  NETCALL_INFO_START_TIME		 	         = 7;
    static public final int  NETCALL_INFO_DURATION		 	         = 8;
    static public final int  NETCALL_INFO_CALLINFO		 	         = 9;
    static public final int  NETCALL_INFO_USERDATA		 	         = 10;

    static public final int  NETCALL_DIR_NONE 	         = 0;
    static public final int  NETCALL_DIR_IN   	         = 1;
    static public final int  NETCALL_DIR_OUT  	         = 2;

    /**
     * Event codes from OnNetCallEvent; for CLOSE the parameter is an Integer read from the event
     * buffer, for every other code a NETCALL_CONNECT_INFO decoded from it, or null when the buffer
     * pointer is null.
     */
    static public final int  NETCALL_EVENT_CREATE = 0;
    static public final int  NETCALL_EVENT_CREATE_ACK = 1;
    static public final int  NETCALL_EVENT_CHANGE = 2;
    static public final int  NETCALL_EVENT_CHANGE_ACK = 3;
    static public final int  NETCALL_EVENT_CONNECT_CHANGED = 4;
    static public final int  NETCALL_EVENT_CLOSE = 5;
    static public final int  NETCALL_EVENT_CLOSE_END = 6;


    static public final int  TRANS_DIR_DEFAULT = 0x0000;       //会话中既发送本端的音视频媒体数据，也接收对方的音视频媒体数据
    static public final int  TRANS_DIR_IN    = 0x0001;
    static public final int  TRANS_DIR_OUT   = 0x0002;
    /**
     * DUAL is IN | OUT, 3, so a direction can be tested bit by bit.
     */
    static public final int  TRANS_DIR_DUAL   = 0x0003;

    /**
     * Special receive channel numbers; TERMINAL_MEDIA_CONNECT's constructor sets its two receive
     * channel fields to -1, the same value as RECVCHANNEL_NONE.
     */
    static public final int  RECVCHANNEL_NONE  = -1;
    static public final int  RECVCHANNEL_AUTO  = -2;

    static public final int  SYSTEM_MEDIA_DEVICE_TYPE_VIDEOCAP = 5;
    static public final int  SYSTEM_MEDIA_DEVICE_TYPE_AUDIOCAP = 6;
    static public final int  SYSTEM_MEDIA_DEVICE_TYPE_AUDIORENDER = 10;


    /**
     * Device codes handled by MediaDevice_Control. Their small numbers reappear in no handle
     * family, but several device families further down share bases with handle families, so a code
     * only has the meaning of the method it is passed to.
     */
    static public final int MEDIA_DEVICE_CTLCODE_START = 0;
    static public final int MEDIA_DEVICE_CTLCODE_STOP = 1;
    
    static public final int MEDIA_DEVICE_CTLCODE_GET_SUPPORT_FORMAT_COUNT = 2;
    static public final int MEDIA_DEVICE_CTLCODE_GET_SUPPORT_FORMAT = 3;
    static public final int MEDIA_DEVICE_CTLCODE_GET_CURRENT_FORMAT = 4;
    static public final int MEDIA_DEVICE_CTLCODE_SET_CURRENT_FORMAT = 5;	


    /**
     * Video output codes; MediaDevice_Control handles only SET_CHANNEL_OVERDRAW among them,
     * packing its VIDEO_CHANNEL_OVERDRAW_S with toPointer, and returns -1 for the others.
     */
    static public final int VIDEOOUT_DEVICE_CTLCODE_BASE = 0x00090000;
    static public final int VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_RECT = 0x00090001;			//S  OUTCHANNEL_RECT* or Rect*
    static public final int VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_FIT_OUTPUT = 0x00090002;	//S  void*
    static public final int VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_ROTATION = 0x00090003;		//S  VIDEOOUT_DEVICE_CHANNEL_ROTATION*
    static public final int VIDEOOUT_DEVICE_CTLCODE_GET_CHANNEL_ROTATION = 0x00090004;		//S  VIDEOOUT_DEVICE_CHANNEL_ROTATION*
    static public final int VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_SCALE_MODE = 0x00090005;		//S  long*
    static public final int VIDEOOUT_DEVICE_CTLCODE_GET_CHANNEL_SCALE_MODE = 0x00090006;		//S  long*
    static public final int VIDEOOUT_DEVICE_CTLCODE_ENABLE_INVIDEO = 0x00090008;				//S  long*
    static public final int VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_OVERDRAW = 0x00090007;		//S  VIDEO_CHANNEL_OVERDRAW_S
    static public final int VIDEOOUT_DEVICE_CTLCODE_NOTIFY_RENDER_WINDOW_STATECHANGE = 0x00090009;		//S  VOID*	
    /**
     * These low device codes continue the MEDIA_DEVICE sequence after SET_CURRENT_FORMAT (5) and
     * are used with MediaDevice_Control as well.
     */
    static public final int  MEDIA_DEVICE_CTLCODE_ENABLE_HACL            = 0x0000006;	//S  INT* 
    static public final int  MEDIA_DEVICE_CTLCODE_GET_SOURCE_RENDERS	   = 0x0000007;
    static public final int  MEDIA_DEVICE_CTLCODE_GET_STATISTICINFO	   = 0x0000008;	//G  MEDIA_STATISTICINFOEX*
    static public final int  MEDIA_DEVICE_CTLCODE_GET_CODEC_PRIORITY	   = 0x0000009;
    static public final int  MEDIA_DEVICE_CTLCODE_SET_CODEC_PRIORITY	   = 0x000000a;
    static public final int  MEDIA_DEVICE_CTLCODE_GET_VIDEO_BUFFER_LEN	= 0x000000b;
    static public final int  MEDIA_DEVICE_CTLCODE_SET_VIDEO_BUFFER_LEN	= 0x000000c;

    /**
     * MediaDevice_Control has no case for these custom source and render codes, and their areas
     * are not in ClientHandleControl's switch, so both methods return -1 for them.
     */
    static public final int MEDIA_CUSTOMSOURCE_CTLCODE_BASE = 0x00440000;
    static public final int MEDIA_CUSTOMSOURCE_CTLCODE_INPUTPACKET = MEDIA_CUSTOMSOURCE_CTLCODE_BASE + 1;
    static public final int MEDIA_CUSTOMRENDER_CTLCODE_BASE = 0x00480000;
    static public final int MEDIA_CUSTOMRENDER_CTLCODE_SET_CALLBACK = MEDIA_CUSTOMRENDER_CTLCODE_BASE + 1;

    /**
     * VIDEO_CAPTURE_CTLCODE_BASE equals TERMINAL_CTLCODE_BASE (0x00050000); SET_CAPRECT has no
     * case in MediaDevice_Control, which returns -1 for it.
     */
    static public final int VIDEO_CAPTURE_CTLCODE_BASE = 0x00050000;
    static public final int VIDEO_CAPTURE_CTLCODE_SET_CAPRECT = VIDEO_CAPTURE_CTLCODE_BASE + 1;

    //VIDEO_DEVICE
    static public final int VIDEO_DEVICE_CTLCODE_BASE	                        = 0x00010000;
    /**
     * VIDEO_DEVICE codes share base 0x00010000 with the MEDIARECORDSERVER codes, so 0x00010001 is
     * a snapshot request when given to MediaDevice_Control and a start-record request when given
     * to ClientHandleControl; the method called decides the meaning, not the number.
     */
    static public final int VIDEO_DEVICE_CTLCODE_SNAP_PICTURE	                 = VIDEO_DEVICE_CTLCODE_BASE + 1;    //S  string *
    static public final int VIDEO_DEVICE_CTLCODE_GET_TEXT_STYLE_COUNT	         = VIDEO_DEVICE_CTLCODE_BASE + 2;    //S  INT *
    static public final int VIDEO_DEVICE_CTLCODE_GET_TEXT_STYLE_INFO	         = VIDEO_DEVICE_CTLCODE_BASE + 3;
    static public final int VIDEO_DEVICE_CTLCODE_SET_TEXT_STYLE_INFO	         = VIDEO_DEVICE_CTLCODE_BASE + 4;
    static public final int VIDEO_DEVICE_CTLCODE_GET_VIDEOTEXT_INFO	             = VIDEO_DEVICE_CTLCODE_BASE + 5;    //S  VIDEOTEXT_INFO_PARAM *
    static public final int VIDEO_DEVICE_CTLCODE_SET_VIDEOTEXT_INFO	             = VIDEO_DEVICE_CTLCODE_BASE + 6;    //S  void*

    static public final int VIDEOTEXT_ID_TITLE	                 = 0;      //视频标题
    static public final int VIDEOTEXT_ID_SUBTITLE	             = 1;      //视频副标题

    static public final int	VIDEOTEXT_INFO_TEXT	                 = 0;  //字符串(Text)
    static public final int	VIDEOTEXT_INFO_TEXT_STYLE	         = 1;  //TextStyle
    static public final int	VIDEOTEXT_INFO_POSITION	             = 2;  //显示位置
    static public final int	VIDEOTEXT_INFO_SIZE	                 = 3;  //视频文本占据的尺寸(长、宽)
    static public final int	VIDEOTEXT_INFO_ROLL_SPEED	         = 4;  //滚动速度
    static public final int	VIDEOTEXT_INFO_ROLL_TIMES	         = 5;  //滚动次数
    static public final int	VIDEOTEXT_INFO_ROLL_ORIENT	         = 6;  //滚动方向
    static public final int	VIDEOTEXT_INFO_VISIBLE	             = 7;

    static public final int	VIDEOTEXT_ROLL_EVENT_CODE_START	     = 0;  //开始滚动事件
    static public final int	VIDEOTEXT_ROLL_EVENT_CODE_STOP	     = 1;  //停止滚动事件
    static public final int	VIDEOTEXT_ROLL_EVENT_CODE_TIMES	     = 2;  //滚动一次事件

    static public final int X_LEFT = -101;
    static public final int X_CENTER = -102;
    static public final int X_RIGHT = -103;
    static public final int Y_TOP = -101;
    static public final int Y_CENTER = -102;
    static public final int Y_BOTTOM = -103;
    static public final int C_CONTENT = -101;


    static public final int VIDEO_DEVICE_EVENT_BASE	                        	= 0x00010000;
    static public final int VIDEO_DEVICE_EVENT_VIDEOTEXT_ROLL                    = VIDEO_DEVICE_EVENT_BASE + 1;    //滚动事件


    /**
     * Network device codes in area 0x10; in MediaDevice_Control bandwidth and FEC level move as
     * ints and the smooth factor as a double, in both directions, with getters filling an
     * OutParam.
     */
    static public final int  NET_DEVICE_CTLCODE_BASE = 0x00100000;               
    static public final int  NET_DEVICE_CTLCODE_GET_BANDWIDTH = NET_DEVICE_CTLCODE_BASE+1;  	   	                 //G  void*  
    static public final int  NET_DEVICE_CTLCODE_SET_BANDWIDTH = NET_DEVICE_CTLCODE_BASE+2;  	    		//S  void*  
    static public final int  NET_DEVICE_CTLCODE_GET_RECVCHANNEL_TERMINAL = NET_DEVICE_CTLCODE_BASE+3;   //G  long* 
    static public final int  NET_DEVICE_CTLCODE_SET_BANDWIDTH_AUTOADJUST = NET_DEVICE_CTLCODE_BASE+4;  		//S  void*
    static public final int  NET_DEVICE_CTLCODE_SET_CODEC_AUTOADAPT = NET_DEVICE_CTLCODE_BASE+5;  		    //S  void*
    static public final int  NET_DEVICE_CTLCODE_GET_SMOOTHFACTOR = NET_DEVICE_CTLCODE_BASE+6;  			 //G  void*  
    static public final int  NET_DEVICE_CTLCODE_SET_SMOOTHFACTOR = NET_DEVICE_CTLCODE_BASE+7;  			 //S  void*  
    static public final int  NET_DEVICE_CTLCODE_GET_FECLEVEL = NET_DEVICE_CTLCODE_BASE+8;  			 //G  void*  
    static public final int  NET_DEVICE_CTLCODE_SET_FECLEVEL = NET_DEVICE_CTLCODE_BASE+9;  			 //S  void*  

    static public final int  MEDIA_MIXER_CTLCODE_BASE = 0x00380000;               
    static public final int  MEDIA_MIXER_CTLCODE_START_PLAY_FILE = MEDIA_MIXER_CTLCODE_BASE+1;
    static public final int  MEDIA_MIXER_CTLCODE_STOP_PLAY_FILE = MEDIA_MIXER_CTLCODE_BASE+2;

    static public final int FILE_PLAY_EVENT_FINISHED = 0;
    static public final int FILE_RECORD_EVENT_FINISHED = 0;

    /**
     * MEDIA_CAPTURE_CTLCODE_BASE equals NETCALL_CTLCODE_BASE (0x00040000); the record-file codes
     * are meaningful only through MediaDevice_Control, where start builds a FILE_RECORD_PARAM and
     * stop sends a null block.
     */
    static public final int MEDIA_CAPTURE_CTLCODE_BASE = 0x00040000;
    static public final int MEDIA_CAPTURE_CTLCODE_START_RECORD_FILE = MEDIA_CAPTURE_CTLCODE_BASE+1;  	//S  void*  
    static public final int MEDIA_CAPTURE_CTLCODE_STOP_RECORD_FILE = MEDIA_CAPTURE_CTLCODE_BASE+2;  		//S  void*  


    /**
     * AUDIO_CAPTURE_CTLCODE_BASE equals FILESERVER_CTLCODE_BASE (0x00060000); MediaDevice_Control
     * packs these the same way as the MEDIA_CAPTURE record codes.
     */
    static public final int AUDIO_CAPTURE_CTLCODE_BASE = 0x00060000;
    static public final int AUDIO_CAPTURE_CTLCODE_START_RECORD_FILE = AUDIO_CAPTURE_CTLCODE_BASE+1;  	//S  void*  
    static public final int AUDIO_CAPTURE_CTLCODE_STOP_RECORD_FILE = AUDIO_CAPTURE_CTLCODE_BASE+2;  		//S  void*  

    /**
     * AUDIO_DEVICE_CTLCODE_BASE equals CONFROOM_CTLCODE_BASE (0x00020000); volume is sent and
     * returned as a single int through MediaDevice_Control.
     */
    static public final int AUDIO_DEVICE_CTLCODE_BASE = 0x00020000;
    static public final int AUDIO_DEVICE_CTLCODE_SET_VOLUME = AUDIO_DEVICE_CTLCODE_BASE+1;  	//S  int* 
    static public final int AUDIO_DEVICE_CTLCODE_GET_VOLUME = AUDIO_DEVICE_CTLCODE_BASE+2;  	//G  int*    

    /**
     * Area 18; neither MediaDevice_Control nor ClientHandleControl has a case for these codes, so
     * both return -1.
     */
    static public final int AUDIOFILEINPUTDEVICE_CTLCODE_BASE = 0x00120000;
    static public final int AUDIOFILEINPUTDEVICE_CTLCODE_SET_EVENT_HANDLER = AUDIOFILEINPUTDEVICE_CTLCODE_BASE+1;  	//S  void*  
    static public final int AUDIOFILEINPUTDEVICE_CTLCODE_SET_FILENAME = AUDIOFILEINPUTDEVICE_CTLCODE_BASE+2;  	//S  void*  
    static public final int AUDIOFILEINPUTDEVICE_CTLCODE_SET_LOOPS = AUDIOFILEINPUTDEVICE_CTLCODE_BASE+3;  	//S  void*  


    //ADS_CTLCODE
    static public final int ADS_CTLCODE_BASE = 0xF0000;
    /**
     * Area 15; ClientHandleControl handles only this code there, sending the string as a
     * NUL-terminated block with iParam forced to 0.
     */
    static public final int ADS_CTLCODE_SEND_MESSSAGE = ADS_CTLCODE_BASE + 1;  	//S  void*

    //PTZ_CONTROL
    static public final int PTZ_AIX_CURRENT = -1;
    static public final int PTZ_AIX_PAN = 0;
    static public final int PTZ_AIX_TILT = 1;
    static public final int PTZ_AIX_ZOOM = 2;
    static public final int PTZ_AIX_FOCUS = 3;
    static public final int PTZ_AIX_IRIS = 4;
    static public final int PTZ_AIX_MICVOL = 5;

    static public final int PTZ_SWITCH_POWER = 0;
    static public final int PTZ_SWITCH_LIGHT = 1;
    static public final int PTZ_SWITCH_RAINBRUSH = 2;
    static public final int PTZ_SWITCH_AUX = 3;
    static public final int PTZ_SWITCH_FAN = 4;


    //DMC
    static public final int DMC_CTLCODE_BASE = 0x00070000;	    
    /**
     * Area 7 codes handled by DMCControl; the notes give the block each expects, packed by hand
     * with SPointer apart from the chat record and the query parameters, which use JNA Structure
     * mapping.
     */
    static public final int DMC_CTLCODE_SET_EVENT_HANDLER = DMC_CTLCODE_BASE+1;  	//S  void*  
    static public final int DMC_CTLCODE_CREATE_GROUP = DMC_CTLCODE_BASE+2;  	    //S  DMCGroupInfo*  
    static public final int DMC_CTLCODE_REMOVE_GROUP = DMC_CTLCODE_BASE+3;  	    //S  long*  
    static public final int DMC_CTLCODE_SET_GROUP_INFO = DMC_CTLCODE_BASE+4;  	    //S  DMCGroupInfo*  
    static public final int DMC_CTLCODE_SET_GROUP_MEMBERS_INFO = DMC_CTLCODE_BASE+5;  	    //S  DMCGroupMemberInfo*  
    static public final int DMC_CTLCODE_REMOVE_GROUP_MEMBERS = DMC_CTLCODE_BASE+6;  	    //S  DMCGroupMemberInfo*  
    static public final int DMC_CTLCODE_QUERY_GROUPS = DMC_CTLCODE_BASE+7;  	    //S  QueryGroupParam*  
    static public final int DMC_CTLCODE_QUERY_HISTORY_MESSAGES = DMC_CTLCODE_BASE+8;  	    //S  QueryMessageParam*  
    static public final int DMC_CTLCODE_SEND_MESSAGE = DMC_CTLCODE_BASE+9;  	    //S  DMCChatMsgRecord*  
    static public final int DMC_CTLCODE_SET_MESSAGE_READ = DMC_CTLCODE_BASE+10;  	    //S  long*  
    static public final int DMC_CTLCODE_SET_MESSAGE_RECEIVED = DMC_CTLCODE_BASE+11;  	    //S  long*  
    static public final int DMC_CTLCODE_DELETE_MESSAGE = DMC_CTLCODE_BASE+12;  	    //S  long*  
    static public final int DMC_CTLCODE_SET_MESSAGES_STATE = DMC_CTLCODE_BASE+13;
    static public final int DMC_CTLCODE_SAVE_MESSAGES = DMC_CTLCODE_BASE+14;  	    //S  DMCChatMsgRecord[]  

    /**
     * CBDMCEventHandler decodes GROUP_ADD, GROUP_REMOVE, GROUP_INFOCHANGE and MESSAGE;
     * MESSAGE_STATE and MESSAGE_ID reach it but have no case and are still answered with 0.
     */
    static public final int DMC_EVENT_GROUP_ADD = 0;
    static public final int DMC_EVENT_GROUP_REMOVE = 1;
    static public final int DMC_EVENT_GROUP_INFOCHANGE = 2;
    static public final int DMC_EVENT_MESSAGE = 3;
    static public final int DMC_EVENT_MESSAGE_STATE = 4;
    static public final int DMC_EVENT_MESSAGE_ID = 5;

    static public int DMC_SENDMSG_RESULT_OK = 0;
    static public int DMC_SENDMSG_RESULT_POSTED = 1;
    static public int DMC_SENDMSG_RESULT_SERVICE_NORESP = 2;
    static public int DMC_SENDMSG_RESULT_SERVICE_UNAVAILABLE = 3;
    static public int DMC_SENDMSG_RESULT_SERVICE_BUSY = 4;
    static public int DMC_SENDMSG_RESULT_INVALID_PARAM = 5;

    /**
     * Modes for QueryMessageParam.query_mode; DMCControl substitutes CUSTOM whenever customMode is
     * set and otherwise sends the chosen mode together with a 16-byte time range.
     */
    static public int QUERYMSG_MODE_TERMMSG = 0;
    static public int QUERYMSG_MODE_GROUPMSG = 1;
    static public int QUERYMSG_MODE_MISSED = 2;
    static public int QUERYMSG_MODE_MISSED_SET_RECEIVED = 3;
    static public int QUERYMSG_MODE_BY_ID = 4;
    static public int QUERYMSG_MODE_CUSTOM = 5;


    //IFileServer
    static public final int FILESERVER_CTLCODE_BASE = 0x00060000;
    /**
     * Area 6, handled by FSControl; because the base equals AUDIO_CAPTURE_CTLCODE_BASE, these
     * numbers mean file-server requests only when passed through ClientHandleControl.
     */
    static public final int FILESERVER_CTLCODE_SET_EVENT_HANDLER = FILESERVER_CTLCODE_BASE+1;  	        //S  void*
    static public final int FILESERVER_CTLCODE_GET_ROOTURL = FILESERVER_CTLCODE_BASE+2;  	 //G  Object*
    static public final int FILESERVER_CTLCODE_START_FILETRANS = FILESERVER_CTLCODE_BASE+3;  	 //S  filetrans_task_param*
    static public final int FILESERVER_CTLCODE_STOP_FILETRANS = FILESERVER_CTLCODE_BASE+4;  	 //S  long*
    static public final int FILESERVER_CTLCODE_GET_FILETRANS_INFO = FILESERVER_CTLCODE_BASE+5;  	 //S  filetrans_task_param*
    static public final int FILESERVER_CTLCODE_DELETE_FILE = FILESERVER_CTLCODE_BASE+6;
    static public final int FILESERVER_CTLCODE_SET_ROOTURL = FILESERVER_CTLCODE_BASE+7;

    static public int FILETRANS_TASK_TYPE_DOWNLOAD = 0;
    static public int FILETRANS_TASK_TYPE_UPLOAD = 1;

    /**
     * Events given to CBFSEventHandler, which forwards each to the FileTransEventHandler with the
     * task id taken from the event pointer's address and iParam unchanged.
     */
    static public final int FILESERVER_EVENT_FILETRANS_START = 0;
    static public final int FILESERVER_EVENT_FILETRANS_STOP = 1;
    static public final int FILESERVER_EVENT_FILETRANS_PROGRESS = 2;

    //STerminalService
    static public final int TERMINAL_CTLCODE_BASE = 0x00050000;	    
    /**
     * Area 5, handled by TerminalControl; only the three string codes, QUERY_PRIVATEINFO, SET_TYPE
     * and SET_RECV_STREAM_LEVEL have cases there, and the other codes return -1.
     */
    static public final int TERMINAL_CTLCODE_SEND_CUSTOM_MESSAGE = TERMINAL_CTLCODE_BASE+1;  	 //S  char[]*
    static public final int TERMINAL_CTLCODE_SEND_USERINPUT_MESSAGE = TERMINAL_CTLCODE_BASE+2;  	 //S  int*  char[]*
    static public final int TERMINAL_CTLCODE_ENABLE_SEND_USERINPUT = TERMINAL_CTLCODE_BASE+3;  	 //S  int*  
    static public final int TERMINAL_CTLCODE_QUERY_PRIVATEINFO = TERMINAL_CTLCODE_BASE+4;  	 //S  STRING_PAIR[]*
    static public final int TERMINAL_CTLCODE_SET_PRECALLINFO = TERMINAL_CTLCODE_BASE+5;  	 //S  char[]*
    static public final int TERMINAL_CTLCODE_SET_TYPE = TERMINAL_CTLCODE_BASE+6;
    static public final int TERMINAL_CTLCODE_SET_CONTACT_ADDR = TERMINAL_CTLCODE_BASE+7;  	 //S  char[]*
    static public final int TERMINAL_CTLCODE_SET_RECV_STREAM_LEVEL = TERMINAL_CTLCODE_BASE+9;
    static public final int TERMINAL_CTLCODE_GET_SUPPORT_STREAM_LEVELS = TERMINAL_CTLCODE_BASE+8;  	 //G  INT* CONTACTS LEVELS
    static public final int TERMINAL_CTLCODE_GET_SUPPORT_STREAM_COUNT = TERMINAL_CTLCODE_BASE+10;  	 //G  INT*
    static public final int TERMINAL_CTLCODE_SEND_PRIVATE_MESSAGE = TERMINAL_CTLCODE_BASE+11;  	 //S  CUSTOM_MESSAGE_S* 



    /**
     * CBLibEventImpl passes codes below CHAT_MESSAGE, 0 to 4, as a pointer-sized value read from
     * the event buffer, and CHAT_MESSAGE and above as the buffer address itself, the form taken by
     * the fromLong(long) decoders such as CHAT_MESSAGE_S.fromLong.
     */
    static public final int TERMINAL_EVENT_NEWADDED = 0;
    static public final int TERMINAL_EVENT_REMOVE = 1;
    static public final int TERMINAL_EVENT_INFOCHANGE = 2;
    static public final int TERMINAL_EVENT_PREV_MULTI_NOTIFY = 3;
    static public final int TERMINAL_EVENT_POST_MULTI_NOTIFY = 4;
    static public final int TERMINAL_EVENT_CHAT_MESSAGE = 5;
    static public final int TERMINAL_EVENT_ALARM = 6;
    static public final int TERMINAL_EVENT_CUSTOM_MESSAGE = 7;
    static public final int TERMINAL_EVENT_ALARM_MESSAGE = 8;
    static public final int TERMINAL_EVENT_ON_PRIVATEINFO = 9;
    static public final int TERMINAL_EVENT_RECV_PRIVATE_MESSAGE = 10;

    //CallControl
    static public final int NETCALL_CTLCODE_BASE = 0x00040000;	    
    /**
     * Area 4, handled by NetCallControl, which acts only on SET_INFO with NETCALL_INFO_TYPE or
     * NETCALL_INFO_CALLINFO and returns -1 otherwise.
     */
    static public final int NETCALL_CTLCODE_SET_INFO = NETCALL_CTLCODE_BASE+1;  	 //S  int*
    static public final int NETCALL_CTLCODE_SEND_DTMF = NETCALL_CTLCODE_BASE+2;  	 //S  char*


    /**
     * PCMU repeats G711U's value 1, and PCMA and G729A are 0x10001 and 0x10003, sharing the low 16
     * bits of G711U and G729; compare full values to tell them apart.
     */
    static public final int AUDIO_FORMAT_TYPE_UNDEF= 0x0000;
    static public final int AUDIO_FORMAT_TYPE_G711U= 0x0001;
    static public final int AUDIO_FORMAT_TYPE_AAC= 0x0002;
    static public final int AUDIO_FORMAT_TYPE_G729= 0x0003;
    static public final int AUDIO_FORMAT_TYPE_PCM_RAW= 0x0004;
    static public final int AUDIO_FORMAT_TYPE_ADPCM= 0x0005;
    static public final int AUDIO_FORMAT_TYPE_AMR= 0x0006;
    static public final int AUDIO_FORMAT_TYPE_OPUS= 0x0007;
    static public final int AUDIO_FORMAT_TYPE_PCMU= 1;
    static public final int AUDIO_FORMAT_TYPE_G729A= 0x10003;
    static public final int AUDIO_FORMAT_TYPE_PCMA= 0x10001;

    /**
     * The uncompressed layouts YV12 to RGB32 all have the VIDEO_FORMAT_TYPE_FRAME_FORMAT bit
     * (0x10000) set and the coded formats do not, so (type & 0x10000) != 0 separates the two
     * groups.
     */
    static public final int VIDEO_FORMAT_TYPE_UNDEF = 0x0000;
    static public final int VIDEO_FORMAT_TYPE_H264 = 0x0001;
    static public final int VIDEO_FORMAT_TYPE_H265= 0x0002;
    static public final int VIDEO_FORMAT_TYPE_H263= 0x0003;
    static public final int VIDEO_FORMAT_TYPE_XVID= 0x0004;
    static public final int VIDEO_FORMAT_TYPE_MJPG= 0x0005;
    static public final int VIDEO_FORMAT_TYPE_WMV= 0x0006;
    static public final int VIDEO_FORMAT_TYPE_FRAME_FORMAT= 0x10000;
    static public final int VIDEO_FORMAT_TYPE_YV12= 0x10001;
    static public final int VIDEO_FORMAT_TYPE_YUY2= 0x10002;
    static public final int VIDEO_FORMAT_TYPE_I420= 0x10003;
    static public final int VIDEO_FORMAT_TYPE_RGB24= 0x10004;
    static public final int VIDEO_FORMAT_TYPE_UYVY= 0x10005;
    static public final int VIDEO_FORMAT_TYPE_RGB32 = 0x10006;

    static public final int RECORD_TASK_TYPE_SURVEIL = 0;
    static public final int RECORD_TASK_TYPE_CONF = 1;
    static public final int RECORD_TASK_TYPE_TALK = 2;

    static public final int RECORD_TASK_PERIOD_ONCE = 0;
    static public final int RECORD_TASK_PERIOD_FIXED = 1;
    static public final int RECORD_TASK_PERIOD_CYCLE = 2;
    
    
    
    /**
     * Selectors for MediaDevice_GetInfo: MEDIATYPE, TRANSDIR, PROCCLS and STATE are read as
     * Integer, PROCOBJ as a pointer-sized Long, NAME and DESP as strings, and DEVID yields null;
     * MediaDevice_SetInfo converts a value only for NAME.
     */
    static public final int  MEDIA_DEVICE_INFO_MEDIATYPE = 0;	
    static public final int  MEDIA_DEVICE_INFO_TRANSDIR = 1;	
    static public final int  MEDIA_DEVICE_INFO_PROCCLS = 2;
    static public final int  MEDIA_DEVICE_INFO_PROCOBJ = 3;	
    static public final int  MEDIA_DEVICE_INFO_NAME = 4;	
    static public final int  MEDIA_DEVICE_INFO_DESP = 5;	
    static public final int  MEDIA_DEVICE_INFO_STATE = 6;	
    static public final int  MEDIA_DEVICE_INFO_DEVID = 7;

    static public final int MEDIA_DEVICE_EVENT_NEWADDED = 0;
    static public final int MEDIA_DEVICE_EVENT_REMOVE = 1;

    static public final int MEDIA_DEVICE_PROCESSCLASS_SYSTEM = 0;
    static public final int MEDIA_DEVICE_PROCESSCLASS_NET = 1;
    static public final int MEDIA_DEVICE_PROCESSCLASS_FILE = 2;			//媒体文件设备
    static public final int MEDIA_DEVICE_PROCESSCLASS_TRANSFORM = 3;			//媒体转码设备
    static public final int MEDIA_DEVICE_PROCESSCLASS_CUSTOM = 4;

    static public final int  GENERAL_STATE_IDLE             	= 0; 	//空闲
    static public final int  GENERAL_STATE_INIT             	= 1;
    static public final int  GENERAL_STATE_RUN             	= 2; 	//运行
    static public final int  GENERAL_STATE_RELS             	= 3; 	//释放中

    static public final int  NETCLIENT_STATE_IDLE             	= 0; 	//空闲 
    static public final int  NETCLIENT_STATE_CONNECTING        = 1; 	//尝试连接中
    static public final int  NETCLIENT_STATE_CONNECTED        	= 2; 	//已连接
    static public final int  NETCLIENT_STATE_RECONNECTING   	= 3; 	//重连中
    static public final int  NETCLIENT_STATE_RELS             	= 4; 	//释放中


    static public final int TERMINAL_STREAM_LEVEL_DEFAULT = -1;
    static public final int TERMINAL_STREAM_LEVEL_0      = 0;
    static public final int TERMINAL_STREAM_LEVEL_1      = 1;
    static public final int TERMINAL_STREAM_LEVEL_2      = 2;

    static public final int FONT_SIZE_VAL_LARGE = -3;
    static public final int FONT_SIZE_VAL_MIDDLE = -2;
    static public final int FONT_SIZE_VAL_SMALL = -1;
    static public final int FONT_SIZE_VAL_DEFAULT = 0;

    /**
     * Flag bits meant to be combined with | into one flags value.
     */
    static public final int TEXT_STYLE_FLAGS_ALIGN_CENTER             = 0x00000001;	   //水平居中对齐
    static public final int TEXT_STYLE_FLAGS_ALIGN_RIGHT              = 0x00000002;
    static public final int TEXT_STYLE_FLAGS_ALIGN_VERT_CENTER        = 0x00000004;		//垂直居中对齐 
    static public final int TEXT_STYLE_FLAGS_ALIGN_VERT_BOTTOM        = 0x00000008;
    static public final int TEXT_STYLE_FLAGS_WORDBREAK                = 0x00000010;		//换行模式
    static public final int TEXT_STYLE_FLAGS_SINGLELINE               = 0x00000020;		//单行模式
    static public final int TEXT_STYLE_FLAGS_END_ELLIPSIS             = 0x00008000;

    static public final int TEXT_STYLE_INFO_FONT_NAME	               = 0;   //字体名称
    static public final int TEXT_STYLE_INFO_FONT_SIZE	               = 1;        //字体尺寸
    static public final int TEXT_STYLE_INFO_FONT_FLAGS	              = 2;
    static public final int TEXT_STYLE_INFO_FONT_PARAMS	           = 3;  //字体参数
    static public final int TEXT_STYLE_INFO_COLOR	                  = 4;         //字体颜色
    static public final int TEXT_STYLE_INFO_BKCOLOR	              = 5;     //字体背景颜色


    /**
     * Overdraw request for VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_OVERDRAW; toPointer lays out the
     * four ints, then a pointer to a separate 16-byte copy of rect, then a pointer slot that it
     * always fills with zero.
     */
    public static class VIDEO_CHANNEL_OVERDRAW_S {
        /**
         * Four ints (16 bytes) plus two pointer slots: 32 bytes on 64-bit, with the rect pointer
         * at 16 and the zero slot at 24, and 24 bytes on 32-bit.
         */
        static public final int SIZE = Native.POINTER_SIZE*2 + 16;
        public int shape;
        public int border_width;
        public int border_color;
        public int fill_color;

        public Rect rect;
        public Object  param;
    }
   
    static public class CUSTOM_MESSAGE_S{
    	public short format_type;
    	public short message_code;
    	public String message_text;
    	
    	/**
    	 * Decodes the text pointer first, then message_code and format_type; on 64-bit the three
    	 * sit at offsets 0, 8 and 10, and a null text pointer yields "".
    	 */
    	static public CUSTOM_MESSAGE_S fromLong(long peer){
    		SPointer sp = new SPointer(peer);
        	CUSTOM_MESSAGE_S v = new CUSTOM_MESSAGE_S();
        	v.message_text = sp.popString();
        	v.message_code = sp.popShort();
        	v.format_type = sp.popShort();    		
    		return v;
    	}
    }

    static public class CHAT_MESSAGE_S{
    	public long send_time;
    	public String text;
    	public int ex_type;
    	public String ex_info;

    	/**
    	 * Reads send_time at 0, the text pointer at 8 and ex_type at 16; on 64-bit the ex_info
    	 * pointer starting at 20 would cross 24, so offNext moves it to 24.
    	 */
    	static public CHAT_MESSAGE_S fromLong(long peer){
    		SPointer sp = new SPointer(peer);
    		CHAT_MESSAGE_S v = new CHAT_MESSAGE_S();
    		v.send_time = sp.popLong();
    		v.text = sp.popString();
    		v.ex_type = sp.popInt();
    		v.ex_info = sp.popString();
    		return v;
    	}
    }

    static public class POINT{
    	public int x;
    	public int y;
    }
    
    static public class SIZE{
    	public int cx;
    	public int cy;
    }
    static public class RECT{
    	public int left;
    	public int top;
    	public int right;
    	public int bottom;
    }

    /**
     * Filled by GetTerminalInfo from three consecutive doubles at offsets 0, 8 and 16 of the info
     * buffer.
     */
    static public class GEO_POSITION{
    	public double latitude;
    	public double longitude;
    	public double altitude;
    }
    
    /**
     * Describes a file transfer for FSControl: toPointer builds the request block and fromPointer
     * reads the same layout back after GET_FILETRANS_INFO, while START_FILETRANS reads only the
     * task id.
     */
    static public class FILETRANS_TASK{
    	/**
    	 * Five pointer slots: 40 bytes on 64-bit, where type sits at 16 and is followed by 4 bytes
    	 * of padding before the remote name pointer at 24; 20 bytes on 32-bit, with no padding.
    	 */
    	public static int SIZE = 5*Native.POINTER_SIZE;
    	public long taskId;
    	public long userId;
    	public int type;
    	public String localFilename;
    	/**
    	 * Raw bytes rather than a String, so the name reaches the native side without charset
    	 * conversion; toPointer appends a NUL terminator and fromPointer keeps one at the end of
    	 * the array.
    	 */
    	public byte[] remoteFilename;
    	
    	public Pointer toPointer(){
    		SPointer sp = new SPointer(FILETRANS_TASK.SIZE);
    		sp.pushPointerLong(taskId);
    		sp.pushPointerLong(userId);
    		sp.push(type);   	
    		
    	    // rf stays null when remoteFilename is null, which puts a null pointer in the remote
    	    // name slot.
    	    Memory rf = null;   	    	
    		if(remoteFilename != null){
    			rf = new Memory(remoteFilename.length+1);
    			rf.write(0, remoteFilename, 0, remoteFilename.length);
    			rf.setByte(remoteFilename.length, (byte)0);    	
    		}
    		sp.push(rf);
    		sp.push(localFilename);
    		
    		return sp.ptr;
    	}
    	/**
    	 * Overwrites this object's fields from a block in toPointer's layout; type is read as a
    	 * whole pointer-width slot and narrowed to int, which keeps its low 32 bits.
    	 */
    	public void fromPointer(Pointer p){
    		SPointer sp = new SPointer(p);
    		taskId = sp.popPointerLong();
    		userId = sp.popPointerLong();
    		type = (int)sp.popPointerLong();
    		Pointer rf = sp.popPointer();
    		// The remote name is copied by scanning for the NUL byte: for the bytes 'a','b',0 the
    		// loop stops at i = 2, the array gets 3 bytes, and the last one is set to 0.
    		if(Pointer.nativeValue(rf)!=0){
    			int i = 0;
    			while(rf.getByte(i) != 0)
    				i++;
    			remoteFilename = new byte[i + 1];
    			rf.read(0, remoteFilename, 0, i);
    			remoteFilename[i] = 0;    			
    		}
    		// A null local name pointer becomes "" through popString.
    		localFilename = sp.popString();
    	}
    }

    /**
     * Five consecutive ints, 20 bytes, read and written in field order.
     */
    static public class AUDIO_FORMAT_S{
    	public int type;
    	public int channel_count;
    	public int sample_rate;
    	public int sample_bits;
    	public int bitrate;
    	/**
    	 * pt must have room for 20 bytes; MEDIA_FORMAT_S passes a view that starts 8 bytes into
    	 * its own block.
    	 */
    	public void writeTo(Pointer pt){
    		SPointer sp = new SPointer(pt);
    		sp.push(type);
    		sp.push(channel_count);
    		sp.push(sample_rate);
    		sp.push(sample_bits);
    		sp.push(bitrate);
    	}
    	static public AUDIO_FORMAT_S fromPointer(Pointer pt){
    		SPointer sp = new SPointer(pt);
    		AUDIO_FORMAT_S fmt = new AUDIO_FORMAT_S();
    		fmt.type = sp.popInt();
    		fmt.channel_count = sp.popInt();
    		fmt.sample_rate = sp.popInt();
    		fmt.sample_bits = sp.popInt();
    		fmt.bitrate = sp.popInt();
    		return fmt;
    	}
    	static public AUDIO_FORMAT_S fromLong(long peer){
    		return AUDIO_FORMAT_S.fromPointer(new Pointer(peer));
    	}
    }
    static public class VIDEO_FORMAT_S{
    	public int type;
    	public int width;
    	public int height;
    	public int frame_rate;
    	public int strid;
    	/**
    	 * Same five-int, 20-byte layout as AUDIO_FORMAT_S, written at the given address in field
    	 * order.
    	 */
    	public void writeTo(Pointer pt){
    		SPointer sp = new SPointer(pt);
    		sp.push(type);
    		sp.push(width);
    		sp.push(height);
    		sp.push(frame_rate);
    		sp.push(strid);
    	}
    	static public VIDEO_FORMAT_S fromPointer(Pointer pt){
    		SPointer sp = new SPointer(pt);
    		VIDEO_FORMAT_S fmt = new VIDEO_FORMAT_S();
    		fmt.type = sp.popInt();
    		fmt.width = sp.popInt();
    		fmt.height = sp.popInt();
    		fmt.frame_rate = sp.popInt();
    		fmt.strid = sp.popInt();
    		return fmt;
    	}
    	static public VIDEO_FORMAT_S fromLong(long peer){
    		return VIDEO_FORMAT_S.fromPointer(new Pointer(peer));
    	}
    }
    
    /**
     * Tagged union of an audio or a video format: media_type chooses which class fmt holds, with
     * MEDIA_TYPE_AUDIO selecting AUDIO_FORMAT_S and any other value VIDEO_FORMAT_S.
     */
    static public class MEDIA_FORMAT_S{
    	/**
    	 * 28 bytes: media_type and format_data_size (8 bytes) followed by the five format ints (20
    	 * bytes) starting at offset 8.
    	 */
    	static public final int SIZE = 28;
    	public int media_type;
    	public int format_data_size;
    	public Object fmt;
    	/**
    	 * With fmt null only the 8-byte header is written; when fmt is set it must be the class
    	 * matching media_type, or the cast throws ClassCastException.
    	 */
    	public void writeTo(Pointer pt){
    		SPointer sp = new SPointer(pt);
    		sp.push(media_type);
    		sp.push(format_data_size);
    		if(fmt != null){
    			if(media_type == MEDIA_TYPE_AUDIO){
	    			AUDIO_FORMAT_S af = (AUDIO_FORMAT_S)fmt;
	    			af.writeTo(sp.getPointer(8));
    			}
    			else{
	    			VIDEO_FORMAT_S vf = (VIDEO_FORMAT_S)fmt;
	    			vf.writeTo(sp.getPointer(8));
    			}
    		}
    	}
    	
    	public Pointer toPointer(){
    		Pointer pt = new Memory(SIZE);
    		writeTo(pt);
    		return pt;
    	}

    	/**
    	 * Always builds a new fmt object from offset 8, so a MEDIA_FORMAT_S used as a query
    	 * argument comes back holding a fresh format object rather than the one passed in.
    	 */
    	public void readFrom(Pointer pt){
    		SPointer sp = new SPointer(pt);
    		media_type = sp.popInt();
    		format_data_size = sp.popInt();
    		if(media_type == MEDIA_TYPE_AUDIO){
    			fmt = AUDIO_FORMAT_S.fromPointer(sp.getPointer(8));
    		}
    		else{
    			fmt = VIDEO_FORMAT_S.fromPointer(sp.getPointer(8));
    		}
    	}
    	
    	static public MEDIA_FORMAT_S fromPointer(Pointer pt){
    		SPointer sp = new SPointer(pt);
    		MEDIA_FORMAT_S mf = new MEDIA_FORMAT_S();
    		mf.readFrom(pt);
    		return mf;
    	}

    	static public MEDIA_FORMAT_S fromLong(long peer){
    		return MEDIA_FORMAT_S.fromPointer(new Pointer(peer));
    	}
    }
    

    /**
     * Conference description sent with CONFROOM_CTLCODE_SET_INFO or as the creation argument of a
     * ConfRoom handle; toPointer(CONF_INFO_PARAM) flattens it into 16 pointer-sized slots, with
     * each array's count beside its pointer.
     */
    static public class CONF_INFO_PARAM{    	
    	/**
    	 * Sixteen slots: 128 bytes on 64-bit, where each int field is followed by 4 bytes of
    	 * padding before the next pointer, and 64 bytes on 32-bit.
    	 */
    	static public final int SIZE = Native.POINTER_SIZE*16;
    	public int version = 0;
    	public int type = -1;
    	public String room_id;
    	public String creator;
    	public String node_id;
    	public String chairman;
    	public String name;
    	public String desp;
    	public String password;
    	public ConfSchedule sch;
    	public CONF_GROUP_INFO[] groups;
    	public CONF_MEMBER_INFO[] members;
    	public STRING_PAIR[] user_data_items;
    	public Pointer p0;
    	public Pointer p1;
    	public Pointer p2;
    	public Pointer p3;
    	public Pointer p4;
    	public Pointer p5;

    	
    	/**
    	 * Holds the native blocks built while packing this parameter. A JNA Memory releases its
    	 * native block once the Java object is collected, so keeping them here ties their life to
    	 * this object.
    	 */
    	private List<Pointer> _ptrs = null;
    	
    	public CONF_INFO_PARAM(){
    		_ptrs = null;
    	}
    	
    	/**
    	 * These counts are written beside each array pointer; a null array counts as 0 and
    	 * toPointer then stores a null pointer for it.
    	 */
    	public int groupCount(){return (groups==null?0:groups.length);}
    	public int memberCount(){return (members==null?0:members.length);}
    	public int dataCount(){return (user_data_items==null?0:user_data_items.length);}
    	
    	/**
    	 * Records p and returns it unchanged so it can wrap a toPointer call inline; null values
    	 * are recorded too.
    	 */
    	public Pointer addPointer(Pointer p){
    		if(_ptrs == null)
    			_ptrs = new ArrayList<Pointer>();
    		_ptrs.add(p);
    		return p;
    	}
    }
    
    /**
     * Packed by toPointer(ConfSchedule) into 16 bytes: start_time at 0, duration at 8 and type at
     * 12.
     */
    static public class ConfSchedule{
    	public long start_time;
    	public int duration;
    	public int type;
    }
    
    /**
     * Key/value pair; p0 and p1 are set by toPointer(STRING_PAIR[]) to the native copies of Key
     * and Value, which keeps those blocks reachable from the pair itself.
     */
    static public class STRING_PAIR{
    	public String Key;
    	public String Value;
    	public Pointer p0;
    	public Pointer p1;
    }
    
    static public class CONF_GROUP_INFO{
    	/**
    	 * A name pointer and two ints: 16 bytes on 64-bit and 12 on 32-bit, the stride used both
    	 * by toPointer(CONF_GROUP_INFO[]) and by toGroups.
    	 */
    	static public final int SIZE = Native.POINTER_SIZE + 8;
    	public String name;
    	public int video_style;
    	public int audio_style;
    }

    static public int QUERYGROUP_MODE_ALL = 0;
    static public int QUERYGROUP_MODE_BY_ID = 1;
    static public int QUERYGROUP_MODE_RELATED = 2;

    /**
     * Same layout as CONF_GROUP_INFO, an id pointer then type and group; p0 holds the id block
     * made by the array packer.
     */
    static public class CONF_MEMBER_INFO{
    	static public final int SIZE = Native.POINTER_SIZE + 8;
    	public String id;
    	public int type;
    	public int group;
    	public Pointer p0;
    }

    /**
     * Default member state sent as an array with CONFROOM_CTLCODE_SET_MEMBERS_DEFAULT_STATE; on
     * 64-bit offNext moves each following entry's id pointer from 28 to 32, so entry i starts at
     * 32*i.
     */
    static public class CONF_MEMBER_STATE{
    	// string pointer plus five ints, padded to pointer alignment
    	static public final int SIZE = (Native.POINTER_SIZE == 4 ? 4 : 12) + 20;
    	public String id;
    	public int state;
    	public int ia;
    	public int iv;
    	public int oa;
    	public int ov;
    }
    /**
     * JNA Structure whose native layout follows the FieldOrder list; JNA writes the String fields
     * as pointers to native copies it allocates, so write() must run before the block is passed
     * and read() after the native side changes it.
     */
    @Structure.FieldOrder({"msg_id", "send_time", "from", "to_term", "to_group", "text", "ex_info", "ex_type", "state"})
    static public class DMCChatMsgRecord extends Structure{
    	public long msg_id;
    	public long send_time;
    	public String from;
    	public String to_term;
    	public long to_group;
    	public String text;
    	public String ex_info;
    	public int ex_type;
    	public int state;
    	public void CopyTo(Pointer mem){    		
    	}
    	
 	   public DMCChatMsgRecord(){
   	   }
 	   // Maps an existing native record and reads it at once, so the Java fields hold copies that
 	   // remain usable after the callback that supplied p returns.
 	   public DMCChatMsgRecord(Pointer p){
 		   super(p);
 		   read();
 	   }
    }

    /**
     * Native form of a history query: mode, a pointer to either a custom-mode block or a 16-byte
     * time range, a handler value left at 0, and the callback, in FieldOrder order.
     */
    @Structure.FieldOrder({"mode", "param", "handler", "cb"})
    static public class QueryMessageParamNative extends Structure{
    	public int mode;
    	public Pointer param = null;
    	public long handler = 0;
    	public Callback cb = null;
    }

    static private interface CBQueryMessage extends Callback{
    	public int onMessageRecord(Pointer handle, Pointer msg_record);
    }

    /**
     * One shared instance receives every history record; DMCControl stores the current query's
     * handler in it before each call, and the static field keeps the callback object reachable,
     * since JNA needs callbacks to stay referenced while native code can call them.
     */
    static private class CBQueryMessageImpl implements CBQueryMessage{
    	static public CBQueryMessageImpl _inst = new CBQueryMessageImpl(null);
    	public QueryMessageParam.Handler hdl = null;
    	public CBQueryMessageImpl(QueryMessageParam.Handler h){
    		hdl = h;
    	}
    	@Override
    	public int onMessageRecord(Pointer handle, Pointer msg_record) {
    		// Wraps the native record in a DMCChatMsgRecord, which reads it immediately, and
    		// returns the handler's int to the native side.
    		return hdl.onMessageRecord(new DMCChatMsgRecord(msg_record));
    	}
    }

    /**
     * Java-side history query; time_from 0 and time_to -1 are the defaults sent as the 16-byte
     * range whenever customMode is null.
     */
    static public class QueryMessageParam{
    	public int query_mode;
    	public long time_from = 0;
    	public long time_to = -1;
    	public QueryMessageCustomMode customMode;
    	public Handler info_handler;

    	static public abstract class Handler{
    		public abstract int onMessageRecord(DMCChatMsgRecord record);
    	}
    }

    /**
     * Filter for QUERYMSG_MODE_CUSTOM, packed into 64 bytes by toPointer(QueryMessageCustomMode);
     * relate_nodes is sent as an array of string pointers together with its length.
     */
    static public class QueryMessageCustomMode{
    	public int category = -1;
    	public int type = 0;
    	public long time_from = 0;
    	public long time_to = 0;
    	public String text;
    	public String[] relate_nodes;
    	public int state = -1;
    	public int order_by = 1;
    	public int order = 0;
    	public int max_record_count = 0;
    	public int reserve = 0;
    	/**
    	 * Keeps the text block made during packing reachable for as long as this object is.
    	 */
    	private List<Pointer> _ptrs = null;

    	public Pointer addPointer(Pointer p){
    		if(_ptrs == null)
    			_ptrs = new ArrayList<Pointer>();
    		_ptrs.add(p);
    		return p;
    	}
    }

    /**
     * Native group query: the FieldOrder list, not the declaration order, fixes the layout as
     * mode, param, type, handler, cb, and type is a String that JNA writes as a pointer to a
     * native copy.
     */
    @Structure.FieldOrder({"mode", "param", "type", "handler", "cb"})
    static  public class QueryGroupParamNative extends Structure{
    	static public class ByReference extends QueryGroupParamNative implements Structure.ByReference{
    		
    	}
    	public int mode;
    	public String type;
    	public Pointer param;
    	public Pointer handler = null;
    	public Callback cb = null;
    }
    
    static private interface CBQueryGroup extends Callback{
    	public int onGroupInfo(Pointer handle, Pointer group_info);
    }
    
    /**
     * Shared callback for every group query; DMCControl replaces its hdl before each QUERY_GROUPS
     * call, and each native record is decoded with DMCGroupInfo.fromPointer before the handler
     * sees it.
     */
    static private class CBQueryGroupImpl implements CBQueryGroup{
    	public QueryGroupParam.Handler hdl;
    	static public CBQueryGroupImpl _inst = new CBQueryGroupImpl(null);
    	public CBQueryGroupImpl(QueryGroupParam.Handler h){
    		hdl = h;
    	}
    	@Override
    	public int onGroupInfo(Pointer handle, Pointer group_info) {
    		DMCGroupInfo gi = DMCGroupInfo.fromPointer(group_info);
    		return hdl.onGroupInfo(gi);
    	}
    }

    static public class QueryGroupParam{
        public int query_mode;
       	public Object query_param;
       	public String group_type;
       	public Handler info_handler;

       	static public interface Handler{
           	public abstract int onGroupInfo(DMCGroupInfo info);
       	}
    };

    /**
     * Member list change for one group; toPointer packs group_id, member_count and two parallel
     * arrays of string pointers for member ids and member info.
     */
    static public class DMCGroupMemberInfo{
        /**
         * A long plus three pointer slots: 32 bytes on 64-bit (group_id at 0, count at 8, arrays
         * at 16 and 24) and 20 bytes on 32-bit.
         */
        public static final int SIZE = Native.POINTER_SIZE*3 + 8;
    	public long group_id;
    	public String[] members;
    	public String[] members_info;
    	public long member_count;
    	
    	/**
    	 * member_count, not the array lengths, decides how many entries are built: with
    	 * member_count 3 and members of length 2, the third entry is a null pointer. A count of 0
    	 * or less stores null for both array pointers.
    	 */
    	public Pointer toPointer(){
    		SPointer sp = new SPointer(SIZE);
    		sp.push(group_id);
    		sp.pushPointerLong(member_count);
    		int cnt = (int)member_count;
    		SPointer mms = null;
    		SPointer mmsi = null;
    		if(cnt > 0){
        		mms = new SPointer(Native.POINTER_SIZE*cnt);
        		mmsi = new SPointer(Native.POINTER_SIZE*cnt);
        		for(int i = 0;i<cnt;i++){
        			if(members!=null && members.length > i)
        				mms.push(members[i]);
        			else
        				mms.pushPointerLong(0);
        			if(members_info!=null && members_info.length > i)
        				mmsi.push(members_info[i]);
        			else
        				mmsi.pushPointerLong(0);
        		}    			
    		}
    		sp.pushPointerLong(mms != null ? mms.peerLong() : 0);
    		sp.pushPointerLong(mmsi != null ? mmsi.peerLong() : 0);
    		
    		return sp.ptr;
    	}
    	
    	/**
    	 * Reads the same layout; when the count is positive both arrays are allocated, entries
    	 * stay null if a native array pointer is null, and a null string pointer inside an array
    	 * becomes "".
    	 */
    	static public DMCGroupMemberInfo fromPointer(Pointer p){
    		DMCGroupMemberInfo v = new DMCGroupMemberInfo();
    		SPointer sp = new SPointer(p);
    		v.group_id = sp.popLong();
    		
    		v.member_count = sp.popPointerLong();
    		int cnt = (int)v.member_count;
    		if(cnt>0){
    			v.members = new String[cnt];
    			v.members_info = new String[cnt];    			
	    		SPointer mms = new SPointer(sp.popPointer());
	    		SPointer mmsi = new SPointer(sp.popPointer());
	    		for(int i = 0;i<cnt;i++){
	    			if(mms.ptr != null)
	    				v.members[i] = mms.popString();
	    			if(mmsi.ptr != null)
	    				v.members_info[i] = mmsi.popString();    			
	    		}
    		}
    		return v;
    	}
    }
    
    static public class DMCGroupInfo{
        /**
         * Two longs plus eight pointer slots: 80 bytes on 64-bit, with the five strings from 16 to
         * 48, the count at 56 and the two member arrays at 64 and 72; 48 bytes on 32-bit.
         */
        public static int SIZE = Native.POINTER_SIZE*8+16;
    	public long group_id;
    	public long create_time;
    	public String owner;
    	public String name;
    	public String type;
    	public String desp;
    	public String exinfo;
    	public String[] members;
    	public String[] members_info;
    	public long member_count;

    	/**
    	 * Packs the group's own fields and then the same member arrays as DMCGroupMemberInfo;
    	 * DMCControl reads group_id back from offset 0 after CREATE_GROUP or SET_GROUP_INFO
    	 * succeeds.
    	 */
    	public Pointer toPointer(){
    		SPointer sp = new SPointer(SIZE);
    		sp.push(group_id);    	
    		sp.push(create_time);
    		sp.push(owner);
    		sp.push(name);
    		sp.push(type);
    		sp.push(desp);
    		sp.push(exinfo);
    		sp.pushPointerLong(member_count);
    		int cnt = (int)member_count;
    		SPointer mms = null;
    		SPointer mmsi = null;
    		if(cnt > 0){
        		mms = new SPointer(Native.POINTER_SIZE*cnt);
        		mmsi = new SPointer(Native.POINTER_SIZE*cnt);
        		for(int i = 0;i<cnt;i++){
        			if(members!=null && members.length > i)
        				mms.push(members[i]);
        			else
        				mms.pushPointerLong(0);
        			if(members_info!=null && members_info.length > i)
        				mmsi.push(members_info[i]);
        			else
        				mmsi.pushPointerLong(0);
        		}    			
    		}
    		sp.pushPointerLong(mms != null ? mms.peerLong() : 0);
    		sp.pushPointerLong(mmsi != null ? mmsi.peerLong() : 0);
    		
    		return sp.ptr;
    	}
    	/**
    	 * Decodes a group block supplied by the native side, turning null strings into ""; with
    	 * member_count 0 the member arrays stay null.
    	 */
    	static public DMCGroupInfo fromPointer(Pointer p){
    		SPointer sp = new SPointer(p);
    		DMCGroupInfo v = new DMCGroupInfo();
    		v.group_id = sp.popLong();
    		v.create_time = sp.popLong();
    		v.owner = sp.popString();
    		v.name = sp.popString();
    		v.type = sp.popString();
    		v.desp = sp.popString();
    		v.exinfo = sp.popString();    		

    		v.member_count = sp.popPointerLong();
    		int cnt = (int)v.member_count;
    		if(cnt>0){
    			v.members = new String[cnt];
    			v.members_info = new String[cnt];    			
	    		SPointer mms = new SPointer(sp.popPointer());
	    		SPointer mmsi = new SPointer(sp.popPointer());
	    		for(int i = 0;i<cnt;i++){
	    			if(mms.ptr != null)
	    				v.members[i] = mms.popString();
	    			if(mmsi.ptr != null)
	    				v.members_info[i] = mmsi.popString();    			
	    		}
    		}
    		return v;
    	}
    }
    static private interface ICBEventHandler extends Callback{
    	public int onEvent(Pointer handle, int ev, int iParam, Pointer pParam);
    }
    /**
     * Bridges native DMC events to the application's DMCEventHandler; DMCControl creates a new
     * instance on each SET_EVENT_HANDLER and stores it in _inst, which keeps it reachable while
     * the library may call it.
     */
    static private class CBDMCEventHandler implements ICBEventHandler{

    	static public CBDMCEventHandler _inst = null;
    	public DMCEventHandler hdl = null;
    	public CBDMCEventHandler(DMCEventHandler h){
    		hdl = h;
    	}
		@Override
		public int onEvent(Pointer handle, int ev, int iParam, Pointer pParam) {
			// Returning -1 signals that no handler is installed; with a handler every event
			// returns 0, including codes that have no case below.
			if(hdl == null)
				return -1;
	    	switch(ev)
	    	{
	    	case DMC_EVENT_GROUP_ADD:
	    		// A nonzero iParam is passed as the accept flag.
	    		this.hdl.onGroupAdded(DMCGroupInfo.fromPointer(pParam), iParam != 0);
	    		break;
	    	case DMC_EVENT_GROUP_REMOVE:
	    		// For a removal the parameter points to the 8-byte group id, which is read
	    		// directly.
	    		this.hdl.onGroupRemove(pParam.getLong(0));
	    		break;
	    	case DMC_EVENT_GROUP_INFOCHANGE:
	    		this.hdl.onGroupInfoChange(DMCGroupInfo.fromPointer(pParam));
	    		break;
	    	case DMC_EVENT_MESSAGE:{
	    		this.hdl.onReceiveMessage(new DMCChatMsgRecord(pParam));
	    		break;
	    		}
	    	}
			return 0;
		}
    	
    }
    
    static public interface DMCEventHandler {
    	public void onGroupAdded(DMCGroupInfo group, boolean accept);
    	public void onGroupRemove(long groupId);
    	public void onGroupInfoChange(DMCGroupInfo group);
    	public void onReceiveMessage(DMCChatMsgRecord message);
    };

    /**
     * Bridges file-server events to a FileTransEventHandler; FSControl replaces _inst on each
     * SET_EVENT_HANDLER, keeping the latest bridge reachable.
     */
    static private class CBFSEventHandler implements ICBEventHandler{
    	static public CBFSEventHandler _inst = null;
    	public FileTransEventHandler hdl = null;
    	public CBFSEventHandler(FileTransEventHandler h){
    		hdl = h;
    	}
    	@Override
    	public int onEvent(Pointer handle, int ev, int iParam, Pointer pParam) {
    		if(hdl == null)
    			return -1;
    		// The task id travels as the pointer's address, not as data behind it, so no memory is
    		// read; a null pointer gives task id 0.
    		long taskId = Pointer.nativeValue(pParam);
    		switch(ev)
    		{
    		case FILESERVER_EVENT_FILETRANS_START:
    			hdl.onFileTransStart(taskId, iParam);
    			break;
    		case FILESERVER_EVENT_FILETRANS_STOP:
    			hdl.onFileTransEnd(taskId, iParam);
    			break;
    		case FILESERVER_EVENT_FILETRANS_PROGRESS:
    			hdl.onFileTransing(taskId, iParam);
    			break;
    		}
    		return 0;
    	}
    }

    static public interface FileTransEventHandler {
    	public void onFileTransStart(long taskId, int iParam);
    	public void onFileTransEnd(long taskId, int iParam);
    	public void onFileTransing(long taskId, int iParam);
    };
    
    static public class TERMINAL_ALARMINFO_S{
	    public int type;
	    public int sub_type;
	    public String address;
	    public String alarm_server_name;
	    public long time;
	    public int level;
	    public int port;
	    public int serial_number;
	    public String sub_text;
	    public String srcName;
	    public int src_type;
	    public ALARM_LINK_ACTION[] acts;
    };
    static public class ALARM_LINK_ACTION{
   	    public long term;
	    public int preset;
    };
    
    /**
     * Media routing for a call or conference member; toPointer and toMediaConnect use the layout
     * six ints followed by four pointer-sized device handles.
     */
    static public class TERMINAL_MEDIA_CONNECT{
    	/**
    	 * 24 bytes of ints plus four handles: 56 bytes on 64-bit and 40 on 32-bit.
    	 */
    	static public final int SIZE = 24 + Native.POINTER_SIZE*4;
    	public TERMINAL_MEDIA_CONNECT(){
        	iPeerVideoId = -1;
        	iVideoRecvChannel = -1;
        	iSendVideoId = -1;
        	iPeerAudioId = -1;
        	iAudioRecvChannel = -1;
        	iSendAudioId = -1;
        	hVideoRenderDevice = 0;
        	hVideoSourceDevice = 0;
        	hAudioRenderDevice = 0;
        	hAudioSourceDevice = 0;
    	}
    	public int iPeerVideoId;
    	public int iVideoRecvChannel;
    	public int iSendVideoId;
    	public int iPeerAudioId;
    	public int iAudioRecvChannel;
    	public int iSendAudioId;	
    	public long hVideoRenderDevice;
    	public long hVideoSourceDevice;
    	public long hAudioRenderDevice;
    	public long hAudioSourceDevice;
    };
    /**
     * version and infoType precede an inline TERMINAL_MEDIA_CONNECT; toConnInfo decodes
     * connections only when infoType is 0 and leaves the field null otherwise.
     */
    static public class NETCALL_CONNECT_INFO{
    	public NETCALL_CONNECT_INFO(){
    		version = 0;
    		infoType= 0;
    	}
    	public int  version;
    	public int  infoType;
    	public TERMINAL_MEDIA_CONNECT connections;
    };

    /**
     * A device handle and channel pair, as returned by MediaDevice_GetChannelSource; the
     * no-argument form starts at handle 0, channel 0.
     */
    static public class MediaEndpoint{
    	public long hDev;
    	public int channel;
    	public MediaEndpoint(long hdev, int chan){
    		hDev = hdev;
    		channel = chan;
    	}
    	public MediaEndpoint(long hdev){
    		this(hdev, 0);
    	}
    	public MediaEndpoint(){
    		this(0, 0);
    	}
    }

    public static class NETCAPTURE_INFO{
    	public String name;
    	public String desp;
    	public String proto;
    	public String url;
    	public String username;
    	public String password;
    	public int media_type;
    	/**
    	 * Six string pointers then media_type in a block of seven pointer slots; on 64-bit the int
    	 * sits at 48 inside 56 bytes. This block is the creation argument for
    	 * NETCLIENT_HANDLE_TYPE_NetCapture.
    	 */
    	public Pointer toPointer(){
    		SPointer sp = new SPointer(Native.POINTER_SIZE*7);
    		sp.push(name);
    		sp.push(desp);
    		sp.push(proto);
    		sp.push(url);
    		sp.push(username);
    		sp.push(password);
    		sp.push(media_type);
    		return sp.ptr;
    	}
    }
    
    /**
     * Argument of MEDIARECORDSERVER_CTLCODE_START_RECORD, packed by MRSControl.
     */
    static public class TERM_RECORD_PARAM{
    	public long hterm;
    	public int  media_type;
    	public String tag;
    };
    
    /**
     * Argument of MEDIARECORDSERVER_CTLCODE_START_RECORDTASK; id receives the task id the native
     * side writes into the first slot of the request block.
     */
    static public class TERM_RECORD_TASK{
    	public long term;
    	public String tag;
    	public int  media_type;
    	public int  task_type;
    	public int  task_period;
    	public int  duration;
    	public long start_time;
    	public long id;
    };
    
    /**
     * Application callback set with INetClient.SetCallback; CBLibEventImpl calls one method per
     * event type, with oParam already decoded from the native buffer.
     */
    static public interface INetClientCallback
    {    
        public void OnNetClientEvent(int ev, Object oParam);
        public void OnTerminalEvent(long hterm, int ev, Object oParam);
        public void OnMediaDeviceEvent(long hMediaDevice, int ev, Object oParam);
        public void OnNetCallEvent(long hNetCall, int ev, Object oParam);
        public void OnConfEvent(long hConf, int ev, Object oParam);
    };

    /**
     * Two pointer slots, handler then cb, passed by FSControl and DMCControl when installing an
     * event handler; the handler slot stays null.
     */
    @Structure.FieldOrder({"handler", "cb"})
    static public class EventHandlerParam extends Structure{
    	public static class ByReference extends EventHandlerParam implements Structure.ByReference{    		
    	};
    	public Pointer handler = null;
    	public Callback cb = null;
    }

    /**
     * Native form of FileRecordParam for the record and play start codes; MediaDevice_Control
     * fills it, calls write(), then passes its memory.
     */
    @Structure.FieldOrder({"fileType", "timeLen", "fileName", "cb", "handler"})
    static public class FILE_RECORD_PARAM extends Structure{
    	static public class ByReference extends FILE_RECORD_PARAM implements Structure.ByReference{
    	}
    	public int fileType = 0;
    	public int timeLen = 0;
    	public String fileName;
    	public Callback cb = null;
    	public Pointer handler = null;
    }

    static private interface CBFileRecord extends Callback{
    	public int onEvent(Pointer handle, int ev, int iParam, Pointer objParam);
    }

    /**
     * One shared instance serves every record or play request; MediaDevice_Control overwrites its
     * hdl on each start, so events go to the handler of the latest request.
     */
    static private class CBFileRecordImpl implements CBFileRecord{
    	static public CBFileRecordImpl _inst = new CBFileRecordImpl(null);
    	public FileRecordParam.Handler hdl = null;
    	public CBFileRecordImpl(FileRecordParam.Handler h){
    		hdl = h;
    	}
    	@Override
    	public int onEvent(Pointer handle, int ev, int iParam, Pointer objParam) {
    		Log.i("TerminalServiceJava", "onFileRecodEvent ev=" + ev + ",iParam=" + iParam);
    		// Every event is logged first; objParam is not decoded and the handler receives null
    		// as its param, while -1 goes back when no handler is set.
    		if(hdl != null)
    			return hdl.onFileRecodEvent(ev, iParam, null);
    		return -1;
    	}
    }

    static public class FileRecordParam{
    	public int fileType;
    	public int timeLen;
    	public String fileName;
    	public Handler eventHandler;

    	static public interface Handler{
    		public int onFileRecodEvent(int ev, int iParam, Object param);
    	}
    }
    
    /**
     * Cursor over native memory used by every manual packer and decoder here: each push or pop
     * places its value at the offset offNext chooses and advances off, so fields must be pushed
     * and popped in exactly the native struct's order. The int constructor creates a new zeroed
     * Memory; the other two wrap memory owned elsewhere.
     */
    static public class SPointer{
    	/**
    	 * Pointer width: 8 on 64-bit, 4 on 32-bit.
    	 */
    	final int ALIGN = Native.POINTER_SIZE;

    	/**
    	 * Next free byte offset, shared by pushes and pops.
    	 */
    	long off = 0;
    	Pointer ptr;
    	public SPointer(int size){
    		ptr = new Memory(size);
    		// Zeroing means padding and any slot never written read back as 0 or null, including
    		// output buffers the native side leaves untouched.
    		ptr.clear(size);
    		off = 0;
    	}
    	public SPointer(long peer){
    		ptr = new Pointer(peer);
    		off = 0;    		
    	}
    	public SPointer(Pointer p){
    		ptr = p;
    		off = 0;
    	}   	
    	public long peerLong(){
    		return Pointer.nativeValue(ptr);
    	}
    	/**
    	 * Returns a view of the block starting at the given offset without moving the cursor; the
    	 * view shares the same memory.
    	 */
    	public Pointer getPointer(long off){
    		return this.ptr.share(off);
    	}
    	
    	// returns the offset of the next field, aligned when it would straddle an ALIGN boundary
    	long offNext(int size){
    		// On 64-bit an int at 0 leaves off at 4; a second int fits before 8 and lands at 4,
    		// but a long or pointer would end at 12, past the boundary at 8, so it is moved to 8
    		// and off becomes 16.
    		long s = off;
    		// Only offsets that are not multiples of 8 are examined, so a value starting on an
    		// 8-byte boundary is never moved; on 32-bit, a long after one int stays at 4 because
    		// rounding 4 up to ALIGN 4 gives 4 again.
    		if ((off & 0x7) != 0)
    		{
    			long n = off + size;
    			long na = (off&~(ALIGN-1)) + ALIGN;
    			if (n > na)
    				s = (off+ALIGN-1) & ~(ALIGN-1);
    		}
    		// off moves past the value, so the next push or pop starts at its end.
    		off = s + size;
    		return s;
    	}
    	void push(int v){
       		ptr.setInt(offNext(4), (int)v);
    	}
    	void push(long v){
    		ptr.setLong(offNext(8), v);
    	}
    	/**
    	 * Writes a handle or address in one pointer-width slot: all 8 bytes on 64-bit, the low 32
    	 * bits on 32-bit.
    	 */
    	void pushPointerLong(long p){
    		if(Native.POINTER_SIZE == 8)
    			push(p);
    		else    		
    			push((int)p);
    	}
    	/**
    	 * Copies the string into a new NUL-terminated Memory and stores its address; a null string
    	 * stores a null pointer.
    	 */
    	void push(String v){
    		push(toPointer(v));
    	}
    	void push(Pointer v){
    		ptr.setPointer(offNext(Native.POINTER_SIZE), (Pointer)v);
    	}
    	short popShort(){
    		if(ptr==null)
			return (short)0;
       		return ptr.getShort(offNext(2));
    	}
    	int popInt(){
    		if(ptr==null)
    			return 0;
       		return ptr.getInt(offNext(4));
    	}
    	long popLong(){
    		if(ptr==null)
    			return (long)0;
       		return ptr.getLong(offNext(8));
    	}
    	float popFloat(){
    		if(ptr==null)
    			return (float)0.0;
      		return ptr.getFloat(offNext(4));
    	}
    	double popDouble(){
    		if(ptr==null)
    			return (double)0;
      		return ptr.getDouble(offNext(8));
    	}
    	long popPointerLong(){
    		if(ptr==null)
    			return (long)0;
    		// On 32-bit the int is masked with 0xFFFFFFFF, so an address such as 0xC0000000
    		// becomes a positive long instead of a negative one.
    		return (Native.POINTER_SIZE == 8)?popLong():((long)popInt()&0xFFFFFFFFL);  
    	}
    	/**
    	 * Reads a pointer slot and decodes the C string it points to; a missing block and a null
    	 * pointer both give "" instead of null.
    	 */
    	String popString(){
    		if(ptr==null)
    			return (String)"";
    		Pointer p = popPointer();
    		if(p==null)
    			return "";
    		return p.getString(0);
    	}
    	Pointer popPointer(){
    		if(ptr==null)
			return null;
       		return  ptr.getPointer(offNext(Native.POINTER_SIZE));
    	}    	
    	/**
    	 * Reads the block itself as a string from offset 0, with no pointer hop and no cursor
    	 * movement; returns null when there is no block.
    	 */
    	String asString(){
    		if(ptr==null)
    			return null;
    		return ptr.getString(0);
    	}
    };

    /**
     * Copies each record's native image back to back into one block, taking the stride from the
     * first record; the copied bytes still point at string memory owned by each source Structure,
     * so arr must stay reachable until the native call returns. Null or empty input gives null.
     */
    static public Pointer toPointer(DMCChatMsgRecord[] arr){
    	if(arr == null || arr.length < 1)
    		return null;
    	int size = arr[0].size();
    	Memory m = new Memory(arr.length * size);
    	long off = 0;
    	for(int i = 0;i<arr.length;i++){
    		arr[i].write();
    		Pointer p = arr[i].getPointer();
    		byte[] buf = new byte[size];
    		p.read(0, buf, 0, size);
    		m.write(off, buf, 0, size);
    		off += size;
    	}
    	return m;
    }

    /**
     * On 64-bit the 64-byte block holds category at 0, type at 4, time_from at 8, time_to at 16,
     * text at 24, the node array at 32, the node count at 40, and state, order_by, order,
     * max_record_count and reserve from 44 to 60.
     */
    static public Pointer toPointer(QueryMessageCustomMode cm){
    	SPointer sp = new SPointer(64);
    	sp.push(cm.category);
    	sp.push(cm.type);
    	sp.push(cm.time_from);
    	sp.push(cm.time_to);
    	// The text block is registered on cm so it lives as long as the query object.
    	sp.push(cm.addPointer(toPointer(cm.text)));
    	SPointer nodes = null;
    	int cnt = 0;
    	// A null or empty relate_nodes sends a null array pointer with count 0.
    	if(cm.relate_nodes != null && cm.relate_nodes.length > 0){
    		cnt = cm.relate_nodes.length;
    		nodes = new SPointer(Native.POINTER_SIZE*cnt);
    		for(int i = 0;i<cnt;i++)
    			nodes.push(cm.relate_nodes[i]);
    	}
    	sp.pushPointerLong(nodes != null ? nodes.peerLong() : 0);
    	sp.push(cnt);
    	sp.push(cm.state);
    	sp.push(cm.order_by);
    	sp.push(cm.order);
    	sp.push(cm.max_record_count);
    	sp.push(cm.reserve);
    	return sp.ptr;
    }

    /**
     * The rect goes out as a pointer to a separate 16-byte block holding left, top, right and
     * bottom; a null rect sends a null pointer.
     */
    static public Pointer toPointer(VIDEO_CHANNEL_OVERDRAW_S v){
    	SPointer sp = new SPointer(VIDEO_CHANNEL_OVERDRAW_S.SIZE);
    	sp.push(v.shape);
    	sp.push(v.border_width);
    	sp.push(v.border_color);
    	sp.push(v.fill_color);
    	Pointer ptRect = toPointer(v.rect);
    	sp.push(ptRect);
    	sp.pushPointerLong(0);
    	return sp.ptr;
    }

    /**
     * Writes version and infoType, then the TERMINAL_MEDIA_CONNECT inline from offset 8 whatever
     * infoType is, so nci.connections must not be null; the block is 64 bytes on 64-bit and 48 on
     * 32-bit.
     */
    static public Pointer toPointer(NETCALL_CONNECT_INFO nci){
    	if(nci == null)
    		return null;
    	SPointer sp = new SPointer(TERMINAL_MEDIA_CONNECT.SIZE + 8);
    	sp.push(nci.version);
    	sp.push(nci.infoType);
    	TERMINAL_MEDIA_CONNECT v = nci.connections;
    	sp.push(v.iPeerVideoId);
    	sp.push(v.iVideoRecvChannel);
    	sp.push(v.iSendVideoId);
    	sp.push(v.iPeerAudioId);
    	sp.push(v.iAudioRecvChannel);
    	sp.push(v.iSendAudioId);
    	sp.pushPointerLong(v.hVideoRenderDevice);
    	sp.pushPointerLong(v.hVideoSourceDevice);
    	sp.pushPointerLong(v.hAudioRenderDevice);
    	sp.pushPointerLong(v.hAudioSourceDevice);
    	return sp.ptr;
    }

    /**
     * Counterpart of the packer above: reads version and infoType, then decodes the inline
     * connections at offset 8 only for infoType 0.
     */
    static public NETCALL_CONNECT_INFO toConnInfo(Pointer p){
    	if(p == null)
    		return null;
    	SPointer sp = new SPointer(p);
    	NETCALL_CONNECT_INFO nci = new NETCALL_CONNECT_INFO();
    	nci.version = sp.popInt();
    	nci.infoType = sp.popInt();
    	if(nci.infoType == 0)
    		nci.connections = toMediaConnect(sp.getPointer(sp.off));
    	return nci;
    }

    static public TERMINAL_MEDIA_CONNECT toMediaConnect(Pointer p){
    	if(p == null)
    		return null;
    	TERMINAL_MEDIA_CONNECT v = new TERMINAL_MEDIA_CONNECT();
    	toMediaConnect(p, v);
    	return v;
    }

    /**
     * Fills an existing object so callers can reuse one; the four handles are pointer-sized and
     * read as unsigned on 32-bit.
     */
    static public void toMediaConnect(Pointer p, TERMINAL_MEDIA_CONNECT v){
    	if(p == null)
    		return;
    	SPointer sp = new SPointer(p);
    	v.iPeerVideoId = sp.popInt();
    	v.iVideoRecvChannel = sp.popInt();
    	v.iSendVideoId = sp.popInt();
    	v.iPeerAudioId = sp.popInt();
    	v.iAudioRecvChannel = sp.popInt();
    	v.iSendAudioId = sp.popInt();
    	v.hVideoRenderDevice = sp.popPointerLong();
    	v.hVideoSourceDevice = sp.popPointerLong();
    	v.hAudioRenderDevice = sp.popPointerLong();
    	v.hAudioSourceDevice = sp.popPointerLong();
    }

    /**
     * Same layout as the inline part of NETCALL_CONNECT_INFO, but as a standalone block.
     */
    static public Pointer toPointer(TERMINAL_MEDIA_CONNECT v){
    	if(v == null)
    		return null;
    	SPointer sp = new SPointer(Native.POINTER_SIZE*4 + 24);
    	sp.push(v.iPeerVideoId);
    	sp.push(v.iVideoRecvChannel);
    	sp.push(v.iSendVideoId);
    	sp.push(v.iPeerAudioId);
    	sp.push(v.iAudioRecvChannel);
    	sp.push(v.iSendAudioId);
    	sp.pushPointerLong(v.hVideoRenderDevice);
    	sp.pushPointerLong(v.hVideoSourceDevice);
    	sp.pushPointerLong(v.hAudioRenderDevice);
    	sp.pushPointerLong(v.hAudioSourceDevice);
    	return sp.ptr;
    }

    /**
     * type and source take pointer-width slots, followed by three ints; on 64-bit that is offsets
     * 0, 8, 16, 20 and 24 in 28 bytes.
     */
    static public Pointer toPointer(CHAN_MEDIA_OPTIONEX v){
    	if(v == null)
    		return null;
    	SPointer sp = new SPointer(CHAN_MEDIA_OPTIONEX.SIZE);
    	sp.pushPointerLong(v.type);
    	sp.pushPointerLong(v.source);
    	sp.push(v.media_types);
    	sp.push(v.channel);
    	sp.push(v.group);
    	return sp.ptr;
    }

    /**
     * Entries are laid out back to back with offNext's padding, 32 bytes apart on 64-bit and 24 on
     * 32-bit, matching CONF_MEMBER_STATE.SIZE.
     */
    static public Pointer toPointer(CONF_MEMBER_STATE[] v){
    	if(v == null)
    		return null;
    	SPointer sp = new SPointer(CONF_MEMBER_STATE.SIZE * v.length);
    	for(int i = 0;i<v.length;i++){
    		CONF_MEMBER_STATE vi = v[i];
    		sp.push(vi.id);
    		sp.push(vi.state);
    		sp.push(vi.ia);
    		sp.push(vi.iv);
    		sp.push(vi.oa);
    		sp.push(vi.ov);
    	}
    	return sp.ptr;
    }

    static public Pointer toPointer(ConfSchedule si){
    	if(si == null)
    		return null;
    	SPointer sp = new SPointer(16);
    	sp.push(si.start_time);
    	sp.push(si.duration);
    	sp.push(si.type);
    	return sp.ptr;
    }

    /**
     * Writes each value as 8 bytes whatever the pointer width; a null array throws
     * NullPointerException.
     */
    static public Pointer toPointer(long[] v){
    	Memory m = new Memory(v.length * 8);
    	m.write(0, v, 0, v.length);
    	return m;
    }

    /**
     * Places the values POINTER_SIZE apart to form a pointer-width array of handles; the block is
     * sized at 8 bytes per value, enough on both widths, and on 64-bit the result matches
     * toPointer(long[]).
     */
    static public Pointer toPointerArray(long[] v){
    	Memory m = new Memory(v.length * 8);
    	int off = 0;
    	for(int i = 0;i<v.length;i++){
    		m.setLong(off, v[i]);
    		off += Native.POINTER_SIZE;
    	}
    	return m;
    }

    static public Pointer toPointer(int v){
    	Memory m = new Memory(4);
    	m.setInt(0, v);
    	return m;
    }

    static public Pointer toPointer(double v){
    	Memory m = new Memory(8);
    	m.setDouble(0, v);
    	return m;
    }

    /**
     * Encodes with String.getBytes(), the platform default charset, and appends one NUL: "ab"
     * becomes a 3-byte block 'a','b',0. Null gives a null pointer and "" a 1-byte block holding
     * only the terminator.
     */
    static public Pointer toPointer(String str){
    	if(str == null)
    		return null;
    	byte[] data = str.getBytes();
    	Memory m = new Memory(data.length + 1);
    	m.write(0, data, 0, data.length);
    	m.setByte(data.length, (byte)0);
    	return m;
    }

    /**
     * Reads width then height as two ints; the size getters and the mixer query rely on this
     * 8-byte layout.
     */
    static public Size toSize(Pointer p){
    	if(p == null)
    		return null;
    	SPointer sp = new SPointer(p);
    	int cx = sp.popInt();
    	int cy = sp.popInt();
    	return new Size(cx, cy);
    }

    static public Pointer toPointer(Size v){
    	if(v == null)
    		return null;
    	SPointer sp = new SPointer(8);
    	sp.push(v.getWidth());
    	sp.push(v.getHeight());
    	return sp.ptr;
    }

    static public Rect toRect(Pointer p){
    	if(p == null)
    		return null;
    	SPointer sp = new SPointer(p);
    	int l = sp.popInt();
    	int t = sp.popInt();
    	int r = sp.popInt();
    	int b = sp.popInt();
    	return new Rect(l, t, r, b);
    }

    static public Pointer toPointer(Rect v){
    	if(v == null)
    		return null;
    	SPointer sp = new SPointer(16);
    	sp.push(v.left);
    	sp.push(v.top);
    	sp.push(v.right);
    	sp.push(v.bottom);
    	return sp.ptr;
    }

    /**
     * 16 bytes per rect, contiguous; VideoMixer_SetMixSizes then builds a pointer array into this
     * block.
     */
    static public Pointer toPointer(Rect[] vs){
    	if(vs == null)
    		return null;
    	SPointer sp = new SPointer(vs.length * 16);
    	for(int i = 0;i<vs.length;i++){
    		Rect v = vs[i];
    		sp.push(v.left);
    		sp.push(v.top);
    		sp.push(v.right);
    		sp.push(v.bottom);
    	}
    	return sp.ptr;
    }

    // builds an array of pointers to cnt consecutive elements of sizeElem bytes starting at p
    static public Pointer makePointerArray(Pointer p, int cnt, int sizeElem){
    	int PSIZE = Native.POINTER_SIZE;
    	Memory m = new Memory(cnt * PSIZE);
    	long off = 0;
    	// For a rect block at address A with cnt 3 and sizeElem 16, the entries are A, A+16 and
    	// A+32; the result only points into p, so p must stay reachable as long as the array is in
    	// use.
    	long pi = Pointer.nativeValue(p);
    	for(int i = 0;i<cnt;i++){
    		if(PSIZE == 8)
    			m.setLong(off, pi);
    		else
    			m.setInt(off, (int)pi);
    		off += PSIZE;
    		pi += sizeElem;
    	}
    	return m;
    }

    /**
     * Returns a block built fresh on each call; the strings and arrays it points to are separate
     * blocks created here.
     */
    static public Pointer toPointer(CONF_INFO_PARAM ci){
    	if(ci == null)
    		return null;
    	SPointer sp = new SPointer(Native.POINTER_SIZE*16);
    	// On 64-bit: version 0, room_id 8, type 16, creator 24, node_id 32, chairman 40, name 48,
    	// desp 56, password 64, schedule 72, group count 80 and groups 88, member count 96 and
    	// members 104, data count 112 and items 120, filling all 128 bytes.
    	sp.push(ci.version);
    	sp.push(ci.room_id);
    	sp.push(ci.type);
    	// Blocks wrapped in addPointer are held in ci._ptrs for the life of ci.
    	sp.push(ci.addPointer(toPointer(ci.creator)));
    	sp.push(ci.node_id);
    	sp.push(ci.addPointer(toPointer(ci.chairman)));
    	sp.push(ci.addPointer(toPointer(ci.name)));
    	sp.push(ci.addPointer(toPointer(ci.desp)));
    	sp.push(ci.addPointer(toPointer(ci.password)));
    	sp.push(ci.addPointer(toPointer(ci.sch)));
    	sp.push(ci.groupCount());
    	sp.push(ci.addPointer(toPointer(ci.groups)));
    	sp.push(ci.memberCount());
    	sp.push(ci.addPointer(toPointer(ci.members)));
    	sp.push(ci.dataCount());
    	sp.push(ci.addPointer(toPointer(ci.user_data_items)));
    	return sp.ptr;
    }

    /**
     * Reads cnt inline key/value pointer pairs from p; a null p or cnt below 1 gives null, and
     * null strings become "".
     */
    static public STRING_PAIR[] toPairs(Pointer p, int cnt){
    	if(p == null || cnt < 1)
    		return null;
    	STRING_PAIR[] vs = new STRING_PAIR[cnt];
    	SPointer sp = new SPointer(p);
    	for(int i = 0;i<cnt;i++){
    		STRING_PAIR vi = new STRING_PAIR();
    		vi.Key = sp.popString();
    		vi.Value = sp.popString();
    		vs[i] = vi;
    	}
    	return vs;
    }

    static public Pointer toPointer(STRING_PAIR si){
    	if(si == null)
    		return null;
    	SPointer sp = new SPointer(Native.POINTER_SIZE*2);
    	sp.push(si.Key);
    	sp.push(si.Value);
    	return sp.ptr;
    }

    /**
     * Stores each native copy in the pair's p0 and p1 so the blocks stay reachable through the
     * caller's array; each pair takes two pointer slots.
     */
    static public Pointer toPointer(STRING_PAIR[] mms){
    	if(mms == null)
    		return null;
    	SPointer sp = new SPointer(Native.POINTER_SIZE*2*mms.length);
    	for(int i = 0;i<mms.length;i++){
    		STRING_PAIR si = mms[i];
    		si.p0 = toPointer(si.Key);
    		si.p1 = toPointer(si.Value);
    		sp.push(si.p0);
    		sp.push(si.p1);
    	}
    	return sp.ptr;
    }

    static public Pointer toPointer(CONF_MEMBER_INFO mi){
    	if(mi == null)
    		return null;
    	SPointer sp = new SPointer(CONF_MEMBER_INFO.SIZE);
    	sp.push(mi.id);
    	sp.push(mi.type);
    	sp.push(mi.group);
    	return sp.ptr;
    }

    /**
     * Stores each id block in the member's p0 so it stays reachable through the caller's array.
     */
    static public Pointer toPointer(CONF_MEMBER_INFO[] mms){
    	if(mms == null)
    		return null;
    	SPointer sp = new SPointer(CONF_MEMBER_INFO.SIZE * mms.length);
    	for(int i = 0;i<mms.length;i++){
    		CONF_MEMBER_INFO mi = mms[i];
    		mi.p0 = toPointer(mi.id);
    		sp.push(mi.p0);
    		sp.push(mi.type);
    		sp.push(mi.group);
    	}
    	return sp.ptr;
    }

    /**
     * Decodes cnt inline group records with the same stride as the packers, 16 bytes each on
     * 64-bit; null p or cnt below 1 gives null.
     */
    static public CONF_GROUP_INFO[] toGroups(Pointer p, int cnt){
    	if(p == null || cnt < 1)
    		return null;
    	CONF_GROUP_INFO[] grs = new CONF_GROUP_INFO[cnt];
    	SPointer sp = new SPointer(p);
    	for(int i = 0;i<cnt;i++){
    		CONF_GROUP_INFO gi = new CONF_GROUP_INFO();
    		gi.name = sp.popString();
    		gi.video_style = sp.popInt();
    		gi.audio_style = sp.popInt();
    		grs[i] = gi;
    	}
    	return grs;
    }

    static public Pointer toPointer(CONF_GROUP_INFO gi){
    	if(gi == null)
    		return null;
    	SPointer sp = new SPointer(CONF_GROUP_INFO.SIZE);
    	sp.push(gi.name);
    	sp.push(gi.video_style);
    	sp.push(gi.audio_style);
    	return sp.ptr;
    }

    static public Pointer toPointer(CONF_GROUP_INFO[] gis){
    	if(gis == null)
    		return null;
    	SPointer sp = new SPointer(CONF_GROUP_INFO.SIZE * gis.length);
    	for(int i = 0;i<gis.length;i++){
    		CONF_GROUP_INFO gi = gis[i];
    		sp.push(gi.name);
    		sp.push(gi.video_style);
    		sp.push(gi.audio_style);
    	}
    	return sp.ptr;
    }

    /**
     * On 64-bit: type at 0, a zero int at 4, req_id at 8, hterm at 16 and the parameter pointer at
     * 24, inside a 40-byte block; this matches what CONF_REQUEST_PARAM.fromPointer reads,
     * including the int it discards.
     */
    static public Pointer toPointer(CONF_REQUEST_PARAM v){
    	if(v == null)
    		return null;
    	SPointer sp = new SPointer(Native.POINTER_SIZE*4 + 8);
    	sp.push(v.type);
    	sp.push(0);
    	sp.push(v.req_id);
    	sp.pushPointerLong(v.hterm);
    	if(v.type == CONF_REQUEST_ATTEND || v.type == CONF_REQUEST_CHANGE_CONNECTION){
    		CONF_REQUEST_MEMBER_CONNECTION_PARAM rmp = (CONF_REQUEST_MEMBER_CONNECTION_PARAM)v.param;
    		// The 20-byte connection block holds five ints and is stored in v.param_ptr so it
    		// stays reachable through v; for these two types param must be a
    		// CONF_REQUEST_MEMBER_CONNECTION_PARAM.
    		SPointer spm = new SPointer(20);
    		v.param_ptr = spm.ptr;
    		spm.push(rmp.iGroupId);
    		spm.push(rmp.iRecvAudioChan);
    		spm.push(rmp.iRecvVideoChan);
    		spm.push(rmp.iSendAudioId);
    		spm.push(rmp.iSendVideoId);
    		sp.push(spm.ptr);
    	}
    	else
    		sp.pushPointerLong(0);
    	return sp.ptr;
    }

    /**
     * The single native event sink registered by SetCallback; type selects the kind of object the
     * event is about, and each branch decodes param into the value the matching INetClientCallback
     * method receives.
     */
    static private class CBLibEventImpl implements INetClientLib.CBLibEvent{
    	public INetClientCallback _cbApi = null;

    	@Override
    	public void onEvent(int type, long obj, int ev, Pointer param) {
    		Log.i("CBLibEvent", "type=" + type + ",ev=" + ev);
    		// Events that arrive before SetCallback supplies a callback, or after it was set to
    		// null, are logged and dropped.
    		if(_cbApi == null)
    			return;
    		// A null param gives an SPointer whose pops return 0, so for example OnNetClientEvent
    		// then receives Integer 0.
    		SPointer sp = new SPointer(param);
    		Object oParam = null;
    		switch(type)
    		{
    		case 0:
    			_cbApi.OnMediaDeviceEvent(obj, ev, null);
    			break;
    		case 1:
    			_cbApi.OnNetClientEvent(ev, Integer.valueOf(sp.popInt()));
    			break;
    		case 2:
    			// Codes 0 to 4 carry a value inside the buffer; from CHAT_MESSAGE upward the
    			// address itself is passed so the receiver can decode the structure with a
    			// fromLong helper.
    			if(ev < TERMINAL_EVENT_CHAT_MESSAGE)
    				_cbApi.OnTerminalEvent(obj, ev, param != null ? Long.valueOf(sp.popPointerLong()) : null);
    			else
    				_cbApi.OnTerminalEvent(obj, ev, param != null ? Long.valueOf(sp.peerLong()) : null);
    			break;
    		case 3:
    			if(ev == NETCALL_EVENT_CLOSE)
    				_cbApi.OnNetCallEvent(obj, ev, Integer.valueOf(sp.popInt()));
    			else
    				_cbApi.OnNetCallEvent(obj, ev, toConnInfo(param));
    			break;
    		case 4:
    			switch(ev)
    			{
    			case CONF_EVENT_INFO:
    				oParam = Long.valueOf(sp.popPointerLong());
    				break;
    			case CONF_EVENT_MEMBER_ADD:
    			case CONF_EVENT_MEMBER_REMOVE:
    			case CONF_EVENT_MEMBER_INFO:
    				// The member codes pass the address of param itself rather than data read from
    				// it.
    				oParam = Long.valueOf(Pointer.nativeValue(param));
    				break;
    			case CONF_EVENT_GROUP_INFO:
    				oParam = Long.valueOf(sp.popInt());
    				break;
    			case CONF_EVENT_REQUEST:
    				oParam = CONF_REQUEST_PARAM.fromPointer(param);
    				break;
    			}
    			_cbApi.OnConfEvent(obj, ev, oParam);
    			break;
    		}
    	}
    }

    /**
     * JNA interface whose method names must match the library's exported symbols; arguments follow
     * JNA's default mapping, with long for handles and Pointer for buffers.
     */
    public interface INetClientLib extends Library {
    	NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance("TerminalService");
    	/**
    	 * allow-objects is JNA's option that lets methods declared with Object parameters, such as
    	 * InitMedias and CreateExtendVideoRender, pass a Java object reference to native code.
    	 */
    	INetClientLib INSTANCE = Native.load("TerminalService", INetClientLib.class,
    			Collections.singletonMap("allow-objects", Boolean.TRUE));

    	interface CBLibEvent extends Callback {
    		void onEvent(int type, long obj, int code, Pointer param);
    	}

    	int AddConfMember(long hconf, long hterm);
    	int ClientControl(int code, int iParam, Pointer pParam, int size);
    	int ClientHandleControl(long handle, int code, int iParam, Pointer pParam, int size);
    	long CreateConf(String name, long chairman, long[] members, int count);
    	long CreateExtendVideoRender(Object hwnd);
    	int CreateNetCall(long hTerm, int callType, Pointer pConnectInfo, Pointer pCallInfo);
    	int DeleteConf(long hconf);
    	void DeleteExtendVideoRender(long hVideoRender);
    	long GetAttendConf();
    	long GetAudioNetDevice();
    	long GetAudioRenderMixer();
    	long GetConf(int index);
    	int GetConfCount();
    	int GetConfInfo(long hconf, int iInfo, Pointer buf, int size);
    	long GetConfMember(long hconf, int index);
    	int GetConfMemberCount(long hconf);
    	Pointer GetConfUserData(long hconf);
    	int GetLastError();
    	long GetLocalStartConf();
    	long GetPTZControl(long hTerm, int nDeviceNo);
    	long GetSelfTerminal();
    	long GetSystemMediaDevice(int type, int index);
    	int GetSystemMediaDeviceCount(int type);
    	long GetTerminal(int index);
    	long GetTerminalById(String id);
    	int GetTerminalCount();
    	int GetTerminalInfo(long hTerm, int iInfo, Pointer buf, int size);
    	Pointer GetTerminalUserData(long hTerm);
    	long GetVideoCapMixer();
    	long GetVideoNetDevice();
    	long GetVideoRenderMixer();
    	int InitMedias(Object hMainVideoOutWnd, int nMaxVideoMixCount, int nMaxAudioMixCount);
    	int Login(String userid, String password, String server);
    	int Logout();
    	int MediaDevice_Control(long hDev, int code, int iParam, Pointer pParam, int iChannel, int dir);
    	int MediaDevice_DeleteChannel(long hDev, int index, int dir);
    	int MediaDevice_GetChannelCount(long hDev, int dir);
    	long MediaDevice_GetChannelSource(long hOutputDevice, int iOutputDeviceChannel, IntByReference inputChannel);
    	int MediaDevice_GetInfo(long hDev, int iInfo, Pointer buf, int size);
    	int MediaDevice_InsertChannel(long hDev, int index, int dir, Pointer param);
    	int MediaDevice_SetChannelCount(long hDev, int count, int dir);
    	int MediaDevice_SetChannelSource(long hOutputDevice, int iOutputDeviceChannel, long hInputDevice, int iInputDeviceChannel);
    	int MediaDevice_SetInfo(long hDev, int iInfo, Pointer buf, int size);
    	long NativeHandle(int ver);
    	int NetCall_Accept(long hCall, Pointer pConnectInfo);
    	int NetCall_Change(long hCall, Pointer pConnectInfo);
    	int NetCall_Close(long hCall);
    	int NetCall_GetInfo(long hCall, int iInfo, Pointer buf, int size);
    	int PTZAdjust(long hptz, int aix, int speed, int mode);
    	int PTZGotoPosition(long hptz, int panAngle, int tiltAngle, int zoom, int speed);
    	int PTZGotoPreset(long hptz, int iPreset);
    	int PTZSetPreset(long hptz, int iPreset, int reset);
    	int PTZSwitch(long hptz, int sw, int val);
    	int ReferNetCall(long hCaller, long hCallee, int callType, Pointer pConnectInfo, Pointer pCallInfo);
    	void ReleaseMedias();
    	int RemoveConfMember(long hconf, long hterm);
    	int SendChatMessage(long hterm, String text, String ex_info, int ex_type);
    	void SetCallback(CBLibEvent cb);
    	void SetConfUserData(long hconf, Pointer data);
    	void SetTerminalUserData(long hTerm, Pointer data);
    	int StartConf(long hconf);
    	long StartTempConf(String name, long[] members, int count);
    	int StopConf(long hconf);
    	int VideoMixer_GetChannelRect(long hMixer, int iChannel, Pointer rect);
    	int VideoMixer_GetMixSize(long hMixer, Pointer size);
    	int VideoMixer_SetMixSizes(long hMixer, int count, Pointer rects, Pointer sizeMix);
    	int VideoMixer_SetMixSizesStyle(long hMixer, int style);
    }

    /**
     * Facade over INetClientLib: simple calls pass straight through, while the Control methods
     * convert Java objects into native blocks and decode results into an OutParam or back into the
     * argument object.
     */
    static public class INetClient{
    	private static INetClient _instance = null;
    	/**
    	 * The one callback object handed to the library; holding it in a field keeps it reachable,
    	 * since JNA requires callbacks to stay referenced while native code can call them.
    	 */
    	private CBLibEventImpl _cbLib = new CBLibEventImpl();
    	/**
    	 * Java objects attached to terminals and conferences, cleared on Login and Logout.
    	 */
    	IndexJavaObjects _objIdx = new IndexJavaObjects();
    	private long _handle;

    	/**
    	 * Init runs first so the static block has loaded the libraries before NativeHandle is
    	 * called.
    	 */
    	private INetClient(){
    		TerminalService.Init();
    		_handle = NativeHandle(0);
    	}

    	/**
    	 * Creates the client on first use and returns the same object afterwards;
    	 * NativeSupport.Init is called on every call, not only the first.
    	 */
    	public static INetClient getInstance(){
    		if(_instance == null)
    			_instance = new INetClient();
    		NativeSupport.Init();
    		return _instance;
    	}

    	private long NativeHandle(int ver){
    		return INetClientLib.INSTANCE.NativeHandle(ver);
    	}

    	/**
    	 * Replaces the Java callback on the existing sink and registers that same sink again;
    	 * passing null makes the sink drop later events.
    	 */
    	public void SetCallback(INetClientCallback pCallback){
    		_cbLib._cbApi = pCallback;
    		INetClientLib.INSTANCE.SetCallback(_cbLib);
    	}

    	public int GetLastError(){
    		return INetClientLib.INSTANCE.GetLastError();
    	}

    	/**
    	 * The SurfaceView goes to native code as a Java object reference, which the allow-objects
    	 * option permits.
    	 */
    	public int InitMedias(SurfaceView hMainVideoOutWnd, int nMaxVideoMixCount, int nMaxAudioMixCount){
    		return INetClientLib.INSTANCE.InitMedias(hMainVideoOutWnd, nMaxVideoMixCount, nMaxAudioMixCount);
    	}

    	public void ReleaseMedias(){
    		INetClientLib.INSTANCE.ReleaseMedias();
    	}

    	public int GetSystemMediaDeviceCount(int type){
    		return INetClientLib.INSTANCE.GetSystemMediaDeviceCount(type);
    	}

    	public long GetSystemMediaDevice(int type, int idx){
    		return INetClientLib.INSTANCE.GetSystemMediaDevice(type, idx);
    	}

    	public int MediaDevice_GetChannelCount(long hDev, int dir){
    		return INetClientLib.INSTANCE.MediaDevice_GetChannelCount(hDev, dir);
    	}

    	public int MediaDevice_SetChannelCount(long hDev, int count, int dir){
    		return INetClientLib.INSTANCE.MediaDevice_SetChannelCount(hDev, count, dir);
    	}

    	public int MediaDevice_InsertChannel(long hDev, int idx, int dir, Object param){
    		return INetClientLib.INSTANCE.MediaDevice_InsertChannel(hDev, idx, dir, null);
    	}

    	public int MediaDevice_DeleteChannel(long hDev, int idx, int dir){
    		return INetClientLib.INSTANCE.MediaDevice_DeleteChannel(hDev, idx, dir);
    	}

    	public int MediaDevice_SetChannelSource(long hOutputDevice, int iOutputDeviceChannel, long hInputDevice, int iInputDeviceChannel){
    		return INetClientLib.INSTANCE.MediaDevice_SetChannelSource(hOutputDevice, iOutputDeviceChannel, hInputDevice, iInputDeviceChannel);
    	}

    	/**
    	 * The input channel comes back through an IntByReference that starts at 0; a returned
    	 * handle of 0 gives an endpoint with hDev 0.
    	 */
    	public MediaEndpoint MediaDevice_GetChannelSource(long hOutputDevice, int iOutputDeviceChannel){
    		IntByReference ri = new IntByReference(0);
    		long dev = INetClientLib.INSTANCE.MediaDevice_GetChannelSource(hOutputDevice, iOutputDeviceChannel, ri);
    		MediaEndpoint ep = new MediaEndpoint();
    		ep.hDev = dev;
    		ep.channel = ri.getValue();
    		return ep;
    	}

    	/**
    	 * Reads into a zeroed 256-byte buffer; a handle of 0, a nonzero return or a selector not
    	 * listed below gives null.
    	 */
    	public Object MediaDevice_GetInfo(long hDev, int iInfo){
    		if(hDev == 0)
    			return null;
    		SPointer sp = new SPointer(256);
    		int ret = INetClientLib.INSTANCE.MediaDevice_GetInfo(hDev, iInfo, sp.ptr, 256);
    		if(ret != 0)
    			return null;
    		Object obj = null;
    		switch(iInfo)
    		{
    		case MEDIA_DEVICE_INFO_MEDIATYPE:
    		case MEDIA_DEVICE_INFO_TRANSDIR:
    		case MEDIA_DEVICE_INFO_PROCCLS:
    		case MEDIA_DEVICE_INFO_STATE:
    			obj = Integer.valueOf(sp.popInt());
    			break;
    		case MEDIA_DEVICE_INFO_PROCOBJ:
    			obj = Long.valueOf(sp.popPointerLong());
    			break;
    		case MEDIA_DEVICE_INFO_NAME:
    		case MEDIA_DEVICE_INFO_DESP:
    			obj = sp.popString();
    			break;
    		}
    		return obj;
    	}

    	/**
    	 * Only NAME gets a value block; other selectors are sent with a null pointer, and the size
    	 * argument is 0 in both cases.
    	 */
    	public int MediaDevice_SetInfo(long hDev, int iInfo, Object val){
    		Pointer ptr = null;
    		int size = 0;
    		if(iInfo == MEDIA_DEVICE_INFO_NAME)
    			ptr = TerminalService.toPointer((String)val);
    		return INetClientLib.INSTANCE.MediaDevice_SetInfo(hDev, iInfo, ptr, size);
    	}

    	/**
    	 * Sorts codes into setters, getters, file start and file stop, each with its own packing;
    	 * codes in none of these groups return -1 without calling the library.
    	 */
    	public int MediaDevice_Control(long hDev, int code, int iParam, Object pParam, int iChannel, int dir){
    		Pointer ptr = null;
    		int ret = -1;
    		switch(code)
    		{
    		case MEDIA_DEVICE_CTLCODE_START:
    		case MEDIA_DEVICE_CTLCODE_STOP:
    		case MEDIA_DEVICE_CTLCODE_SET_CURRENT_FORMAT:
    		case MEDIA_DEVICE_CTLCODE_ENABLE_HACL:
    		case MEDIA_DEVICE_CTLCODE_SET_CODEC_PRIORITY:
    		case VIDEO_DEVICE_CTLCODE_SNAP_PICTURE:
    		case VIDEO_DEVICE_CTLCODE_SET_TEXT_STYLE_INFO:
    		case VIDEO_DEVICE_CTLCODE_SET_VIDEOTEXT_INFO:
    		case AUDIO_DEVICE_CTLCODE_SET_VOLUME:
    		case VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_OVERDRAW:
    		case NET_DEVICE_CTLCODE_SET_BANDWIDTH:
    		case NET_DEVICE_CTLCODE_SET_BANDWIDTH_AUTOADJUST:
    		case NET_DEVICE_CTLCODE_SET_CODEC_AUTOADAPT:
    		case NET_DEVICE_CTLCODE_SET_SMOOTHFACTOR:
    		case NET_DEVICE_CTLCODE_SET_FECLEVEL:
    			// Setters carry their value in a small block: Integer for volume, codec priority,
    			// bandwidth and FEC level, Double for the smooth factor, plus the overdraw and
    			// format objects; the other setters in this group send only iParam with a null
    			// pointer.
    			if(code == AUDIO_DEVICE_CTLCODE_SET_VOLUME || code == MEDIA_DEVICE_CTLCODE_SET_CODEC_PRIORITY
    					|| code == NET_DEVICE_CTLCODE_SET_BANDWIDTH || code == NET_DEVICE_CTLCODE_SET_FECLEVEL)
    				ptr = TerminalService.toPointer(((Integer)pParam).intValue());
    			else if(code == NET_DEVICE_CTLCODE_SET_SMOOTHFACTOR)
    				ptr = TerminalService.toPointer(((Double)pParam).doubleValue());
    			else if(code == VIDEOOUT_DEVICE_CTLCODE_SET_CHANNEL_OVERDRAW)
    				ptr = TerminalService.toPointer((VIDEO_CHANNEL_OVERDRAW_S)pParam);
    			else if(code == MEDIA_DEVICE_CTLCODE_SET_CURRENT_FORMAT)
    				ptr = ((MEDIA_FORMAT_S)pParam).toPointer();
    			ret = INetClientLib.INSTANCE.MediaDevice_Control(hDev, code, iParam, ptr, iChannel, dir);
    			return ret;
    		case MEDIA_DEVICE_CTLCODE_GET_SUPPORT_FORMAT_COUNT:
    		case MEDIA_DEVICE_CTLCODE_GET_SUPPORT_FORMAT:
    		case MEDIA_DEVICE_CTLCODE_GET_CURRENT_FORMAT:
    		case MEDIA_DEVICE_CTLCODE_GET_STATISTICINFO:
    		case MEDIA_DEVICE_CTLCODE_GET_CODEC_PRIORITY:
    		case VIDEO_DEVICE_CTLCODE_GET_TEXT_STYLE_COUNT:
    		case VIDEO_DEVICE_CTLCODE_GET_TEXT_STYLE_INFO:
    		case AUDIO_DEVICE_CTLCODE_GET_VOLUME:
    		case NET_DEVICE_CTLCODE_GET_BANDWIDTH:
    		case NET_DEVICE_CTLCODE_GET_RECVCHANNEL_TERMINAL:
    		case NET_DEVICE_CTLCODE_GET_SMOOTHFACTOR:
    		case NET_DEVICE_CTLCODE_GET_FECLEVEL:{
    			// Getters share a zeroed 128-byte output buffer; pParam is an OutParam except for
    			// the two format queries, which take a MEDIA_FORMAT_S.
    			SPointer sp = new SPointer(128);
    			ptr = sp.ptr;
    			// The format object is written in first so the native side sees the caller's
    			// request, then read back from the same buffer after the call.
    			if(code == MEDIA_DEVICE_CTLCODE_GET_SUPPORT_FORMAT || code == MEDIA_DEVICE_CTLCODE_GET_CURRENT_FORMAT)
    				((MEDIA_FORMAT_S)pParam).writeTo(ptr);
    			ret = INetClientLib.INSTANCE.MediaDevice_Control(hDev, code, iParam, ptr, iChannel, dir);
    			// Codes with no branch below, such as GET_SUPPORT_FORMAT_COUNT, GET_CODEC_PRIORITY
    			// and GET_TEXT_STYLE_INFO, return only ret; the branches decode the buffer
    			// whatever ret is.
    			if(code == VIDEO_DEVICE_CTLCODE_GET_TEXT_STYLE_COUNT || code == AUDIO_DEVICE_CTLCODE_GET_VOLUME
    					|| code == NET_DEVICE_CTLCODE_GET_BANDWIDTH || code == NET_DEVICE_CTLCODE_GET_FECLEVEL){
    				((OutParam)pParam).obj = Integer.valueOf(sp.popInt());
    			}
    			else if(code == NET_DEVICE_CTLCODE_GET_SMOOTHFACTOR){
    				((OutParam)pParam).obj = Double.valueOf(sp.popDouble());
    			}
    			else if(code == NET_DEVICE_CTLCODE_GET_RECVCHANNEL_TERMINAL){
    				((OutParam)pParam).obj = Long.valueOf(sp.popPointerLong());
    			}
    			else if(code == MEDIA_DEVICE_CTLCODE_GET_SUPPORT_FORMAT || code == MEDIA_DEVICE_CTLCODE_GET_CURRENT_FORMAT){
    				((MEDIA_FORMAT_S)pParam).readFrom(ptr);
    			}
    			else if(code == MEDIA_DEVICE_CTLCODE_GET_STATISTICINFO){
    				// The buffer holds five ints, three floats and an int in this order, which
    				// differs from the declaration order of MEDIA_STATISTICINFOEX; a video tail of
    				// width, height and frame rate or an audio tail of stream index and volume
    				// follows.
    				MEDIA_STATISTICINFOEX sti = new MEDIA_STATISTICINFOEX();
    				sti.nStructSize = sp.popInt();
    				sti.nMediaType = sp.popInt();
    				sti.nMediaFmt = sp.popInt();
    				sti.nBitRate = sp.popInt();
    				sti.nJitterNum = sp.popInt();
    				sti.fPacketLostPercent = sp.popFloat();
    				sti.fPacketLostPercentFEC = sp.popFloat();
    				sti.fSmoothFactor = sp.popFloat();
    				sti.nFECLevel = sp.popInt();
    				if(sti.nMediaType == MEDIA_TYPE_VIDEO){
    					sti.video_width = sp.popInt();
    					sti.video_height = sp.popInt();
    					sti.video_frameRate = sp.popFloat();
    					// Fields with no data for the current media type are set to -1 for the
    					// stream index and 0 for the others.
    					sti.nStreamIndex = -1;
    					sti.nVolume = 0;
    				}
    				else{
    					sti.video_width = 0;
    					sti.video_height = 0;
    					sti.video_frameRate = 0;
    					sti.nStreamIndex = sp.popInt();
    					sti.nVolume = sp.popInt();
    				}
    				((OutParam)pParam).obj = sti;
    			}
    			return ret;
    		}
    		case MEDIA_CAPTURE_CTLCODE_START_RECORD_FILE:
    		case AUDIO_CAPTURE_CTLCODE_START_RECORD_FILE:
    		case MEDIA_MIXER_CTLCODE_START_PLAY_FILE:{
    			// Record and play starts build a FILE_RECORD_PARAM; CBFileRecordImpl._inst is
    			// shared, so the handler installed here replaces the one from any earlier start.
    			FileRecordParam fileRecordParam = (FileRecordParam)pParam;
    			FILE_RECORD_PARAM frp = new FILE_RECORD_PARAM();
    			frp.fileType = fileRecordParam.fileType;
    			frp.timeLen = fileRecordParam.timeLen;
    			frp.fileName = fileRecordParam.fileName;
    			CBFileRecordImpl._inst.hdl = fileRecordParam.eventHandler;
    			frp.cb = CBFileRecordImpl._inst;
    			frp.handler = null;
    			// write() copies the Java fields, including the file name string and the callback,
    			// into the structure's native memory before its pointer is passed.
    			frp.write();
    			ret = INetClientLib.INSTANCE.MediaDevice_Control(hDev, code, iParam, frp.getPointer(), iChannel, dir);
    			return ret;
    		}
    		case MEDIA_CAPTURE_CTLCODE_STOP_RECORD_FILE:
    		case AUDIO_CAPTURE_CTLCODE_STOP_RECORD_FILE:
    		case MEDIA_MIXER_CTLCODE_STOP_PLAY_FILE:
    			ret = INetClientLib.INSTANCE.MediaDevice_Control(hDev, code, iParam, null, iChannel, dir);
    			return ret;
    		default:
    			return ret;
    		}
    	}

    	public long GetVideoRenderMixer(){
    		return INetClientLib.INSTANCE.GetVideoRenderMixer();
    	}

    	public long GetVideoCapMixer(){
    		return INetClientLib.INSTANCE.GetVideoCapMixer();
    	}

    	/**
    	 * The return code is ignored and the size is decoded from the 8-byte buffer, which reads 0
    	 * by 0 if nothing was written.
    	 */
    	public Size VideoMixer_GetMixSize(long hMixer){
    		SPointer sp = new SPointer(8);
    		INetClientLib.INSTANCE.VideoMixer_GetMixSize(hMixer, sp.ptr);
    		return TerminalService.toSize(sp.ptr);
    	}

    	public Rect VideoMixer_GetChannelRect(long hMixer, int iChannel){
    		SPointer sp = new SPointer(16);
    		INetClientLib.INSTANCE.VideoMixer_GetChannelRect(hMixer, iChannel, sp.ptr);
    		return TerminalService.toRect(sp.ptr);
    	}

    	public int VideoMixer_SetMixSizesStyle(long hMixer, int style){
    		return INetClientLib.INSTANCE.VideoMixer_SetMixSizesStyle(hMixer, style);
    	}

    	/**
    	 * rects must not be null; two rects placed at address A become pointers A and A+16, and
    	 * rects.length is passed as the count.
    	 */
    	public int VideoMixer_SetMixSizes(long hMixer, Rect[] rects, Size sizeMix){
    		Pointer rcs = TerminalService.toPointer(rects);
    		Pointer prcs = TerminalService.makePointerArray(rcs, rects.length, 16);
    		Pointer siz = TerminalService.toPointer(sizeMix);
    		return INetClientLib.INSTANCE.VideoMixer_SetMixSizes(hMixer, rects.length, prcs, siz);
    	}

    	public long GetAudioRenderMixer(){
    		return INetClientLib.INSTANCE.GetAudioRenderMixer();
    	}

    	public long GetVideoNetDevice(){
    		return INetClientLib.INSTANCE.GetVideoNetDevice();
    	}

    	public long GetAudioNetDevice(){
    		return INetClientLib.INSTANCE.GetAudioNetDevice();
    	}

    	/**
    	 * The SurfaceView is passed as a Java object reference, which INetClientLib accepts
    	 * because of the allow-objects option.
    	 */
    	public long CreateExtendVideoRender(SurfaceView hwnd){
    		return INetClientLib.INSTANCE.CreateExtendVideoRender(hwnd);
    	}

    	public void DeleteExtendVideoRender(long hVideoRender){
    		INetClientLib.INSTANCE.DeleteExtendVideoRender(hVideoRender);
    	}

    	/**
    	 * The object index is cleared first, so user data attached before a login is no longer
    	 * returned afterwards.
    	 */
    	public int Login(String userid, String password, String server){
    		_objIdx.Reset();
    		return INetClientLib.INSTANCE.Login(userid, password, server);
    	}

    	public int Logout(){
    		_objIdx.Reset();
    		return INetClientLib.INSTANCE.Logout();
    	}

    	public int GetTerminalCount(){
    		return INetClientLib.INSTANCE.GetTerminalCount();
    	}

    	public long GetTerminal(int i){
    		return INetClientLib.INSTANCE.GetTerminal(i);
    	}

    	public long GetTerminalById(String id){
    		return INetClientLib.INSTANCE.GetTerminalById(id);
    	}

    	/**
    	 * Decodes the 256-byte buffer by selector; MEDIA_CONNECT follows a pointer stored in the
    	 * buffer, while ATTEND_MEDIASTATE reads the structure from the buffer itself.
    	 */
    	public Object GetTerminalInfo(long hTerm, int iInfo){
    		if(hTerm == 0)
    			return null;
    		SPointer sp = new SPointer(256);
    		int ret = INetClientLib.INSTANCE.GetTerminalInfo(hTerm, iInfo, sp.ptr, 256);
    		if(ret != 0)
    			return null;
    		Object obj = null;
    		switch(iInfo)
    		{
    		case TERMINAL_INFO_NAME:
    		case TERMINAL_INFO_ID:
    		case TERMINAL_INFO_DOMAIN:
    		case TERMINAL_INFO_DEPARTMENT:
    			obj = sp.popString();
    			break;
    		case TERMINAL_INFO_TYPE:
    		case TERMINAL_INFO_LEVEL:
    		case TERMINAL_INFO_GRANT:
    		case TERMINAL_INFO_STATE:
    		case TERMINAL_INFO_ATTEND_TYPE:
    		case TERMINAL_INFO_ATTEND_STATE:
    			obj = Integer.valueOf(sp.popInt());
    			break;
    		case TERMINAL_INFO_MEDIA_CONNECT:
    			obj = TerminalService.toMediaConnect(sp.popPointer());
    			break;
    		case TERMINAL_INFO_CALL:
    		case TERMINAL_INFO_ATTEND_CONF:
    			obj = Long.valueOf(sp.popPointerLong());
    			break;
    		case TERMINAL_INFO_ATTEND_MEDIASTATE:
    			obj = TerminalService.toMediaConnect(sp.ptr);
    			break;
    		case TERMINAL_INFO_GEO_POSITION:{
    			GEO_POSITION geo = new GEO_POSITION();
    			geo.latitude = sp.popDouble();
    			geo.longitude = sp.popDouble();
    			geo.altitude = sp.popDouble();
    			obj = geo;
    			break;
    		}
    		}
    		return obj;
    	}

    	public long GetSelfTerminal(){
    		return INetClientLib.INSTANCE.GetSelfTerminal();
    	}

    	// user data is kept on the Java side; the native side only stores index+1
    	public void SetTerminalUserData(long hTerm, Object data){
    		if(hTerm == 0)
    			return;
    		// A stored native value means this terminal already owns a slot: that value minus 1 is
    		// the index, which is overwritten, and clearing it also clears the native value so the
    		// terminal gets a new slot next time.
    		Pointer pt = INetClientLib.INSTANCE.GetTerminalUserData(hTerm);
    		if(pt != null){
    			int idx = (int)Pointer.nativeValue(pt) - 1;
    			_objIdx.Set(idx, data);
    			if(data == null)
    				INetClientLib.INSTANCE.SetTerminalUserData(hTerm, null);
    		}
    		else if(data != null){
    			// Add returns the first free slot, for example 0 in an empty index, and 1 is
    			// stored natively, so a stored value is never 0 and cannot be confused with the
    			// null pointer that means no data.
    			pt = Pointer.createConstant(_objIdx.Add(data) + 1);
    			INetClientLib.INSTANCE.SetTerminalUserData(hTerm, pt);
    		}
    	}

    	/**
    	 * Returns null for terminals with no stored value, and for an index past the end of the
    	 * list, such as after Login or Logout cleared it.
    	 */
    	public Object GetTerminalUserData(long hTerm){
    		Pointer pt = INetClientLib.INSTANCE.GetTerminalUserData(hTerm);
    		if(pt != null){
    			int idx = (int)Pointer.nativeValue(pt) - 1;
    			return _objIdx.Get(idx);
    		}
    		return null;
    	}

    	public int SendChatMessage(long hterm, String text, String ex_info, int ex_type){
    		return INetClientLib.INSTANCE.SendChatMessage(hterm, text, ex_info, ex_type);
    	}

    	/**
    	 * pCallInfo must be a String or null; both the connection info and the call info are
    	 * converted to fresh native blocks for the call.
    	 */
    	public int ReferNetCall(long hCaller, long hCallee, int callType, NETCALL_CONNECT_INFO pConnectInfo, Object pCallInfo){
    		return INetClientLib.INSTANCE.ReferNetCall(hCaller, hCallee, callType,
    				TerminalService.toPointer(pConnectInfo), TerminalService.toPointer((String)pCallInfo));
    	}

    	public int CreateNetCall(long hTerm, int callType, NETCALL_CONNECT_INFO pConnectInfo, Object pCallInfo){
    		return INetClientLib.INSTANCE.CreateNetCall(hTerm, callType, TerminalService.toPointer(pConnectInfo),
    				TerminalService.toPointer((String)pCallInfo));
    	}

    	public int NetCall_Accept(long hCall, NETCALL_CONNECT_INFO pConnectInfo){
    		return INetClientLib.INSTANCE.NetCall_Accept(hCall, TerminalService.toPointer(pConnectInfo));
    	}

    	public int NetCall_Change(long hCall, NETCALL_CONNECT_INFO pConnectInfo){
    		return INetClientLib.INSTANCE.NetCall_Change(hCall, TerminalService.toPointer(pConnectInfo));
    	}

    	/**
    	 * type -1 leaves the call type unchanged and "" leaves the call info unchanged; both are
    	 * set through NetCallControl before the change is sent, and a null info is not skipped but
    	 * sent as a null pointer.
    	 */
    	public int NetCall_ChangeEx(long hCall, NETCALL_CONNECT_INFO pConnectInfo, int type, String info){
    		if(type != -1)
    			ClientHandleControl(hCall, NETCALL_CTLCODE_SET_INFO, NETCALL_INFO_TYPE, Integer.valueOf(type));
    		if(!"".equals(info))
    			ClientHandleControl(hCall, NETCALL_CTLCODE_SET_INFO, NETCALL_INFO_CALLINFO, info);
    		return INetClientLib.INSTANCE.NetCall_Change(hCall, TerminalService.toPointer(pConnectInfo));
    	}

    	public int NetCall_Close(long hCall){
    		return INetClientLib.INSTANCE.NetCall_Close(hCall);
    	}

    	/**
    	 * Uses a 1024-byte buffer; CALLINFO is read as characters stored directly in the buffer,
    	 * while CONNECT follows a pointer to a NETCALL_CONNECT_INFO.
    	 */
    	public Object NetCall_GetInfo(long hCall, int iInfo){
    		SPointer sp = new SPointer(1024);
    		int ret = INetClientLib.INSTANCE.NetCall_GetInfo(hCall, iInfo, sp.ptr, 1024);
    		if(ret != 0)
    			return null;
    		Object obj = null;
    		switch(iInfo)
    		{
    		case NETCALL_INFO_TYPE:
    		case NETCALL_INFO_DIR:
    		case NETCALL_INFO_STATE:
    		case NETCALL_INFO_RESULT:
    		case NETCALL_INFO_DURATION:
    			obj = Integer.valueOf(sp.popInt());
    			break;
    		case NETCALL_INFO_REFER:
    		case NETCALL_INFO_PEER:
    			obj = Long.valueOf(sp.popPointerLong());
    			break;
    		case NETCALL_INFO_CONNECT:
    			obj = TerminalService.toConnInfo(sp.popPointer());
    			break;
    		case NETCALL_INFO_START_TIME:
    			obj = Long.valueOf(sp.popLong());
    			break;
    		case NETCALL_INFO_CALLINFO:
    			obj = sp.asString();
    			break;
    		}
    		return obj;
    	}

    	public long GetPTZControl(long hTerm, int nDeviceNo){
    		return INetClientLib.INSTANCE.GetPTZControl(hTerm, nDeviceNo);
    	}

    	public int PTZAdjust(long hptz, int aix, int speed, int mode){
    		return INetClientLib.INSTANCE.PTZAdjust(hptz, aix, speed, mode);
    	}

    	public int PTZSwitch(long hptz, int sw, int val){
    		return INetClientLib.INSTANCE.PTZSwitch(hptz, sw, val);
    	}

    	public int PTZGotoPosition(long hptz, int panAngle, int tiltAngle, int zoom, int speed){
    		return INetClientLib.INSTANCE.PTZGotoPosition(hptz, panAngle, tiltAngle, zoom, speed);
    	}

    	public int PTZGotoPreset(long hptz, int iPreset){
    		return INetClientLib.INSTANCE.PTZGotoPreset(hptz, iPreset);
    	}

    	public int PTZSetPreset(long hptz, int iPreset, boolean bReset){
    		// bReset becomes 1 or 0 for the native int argument.
    		int reset = bReset ? 1 : 0;
    		return INetClientLib.INSTANCE.PTZSetPreset(hptz, iPreset, reset);
    	}

    	public int GetConfCount(){
    		return INetClientLib.INSTANCE.GetConfCount();
    	}

    	public long GetConf(int i){
    		return INetClientLib.INSTANCE.GetConf(i);
    	}

    	/**
    	 * Same slot scheme as SetTerminalUserData, keyed by the conference handle and sharing the
    	 * same index.
    	 */
    	public void SetConfUserData(long hconf, Object data){
    		if(hconf == 0)
    			return;
    		Pointer pt = INetClientLib.INSTANCE.GetConfUserData(hconf);
    		if(pt != null){
    			int idx = (int)Pointer.nativeValue(pt) - 1;
    			_objIdx.Set(idx, data);
    			if(data == null)
    				INetClientLib.INSTANCE.SetConfUserData(hconf, null);
    		}
    		else if(data != null){
    			pt = Pointer.createConstant(_objIdx.Add(data) + 1);
    			INetClientLib.INSTANCE.SetConfUserData(hconf, pt);
    		}
    	}

    	public Object GetConfUserData(long hconf){
    		if(hconf == 0)
    			return null;
    		Pointer pt = INetClientLib.INSTANCE.GetConfUserData(hconf);
    		if(pt != null){
    			int idx = (int)Pointer.nativeValue(pt) - 1;
    			return _objIdx.Get(idx);
    		}
    		return null;
    	}

    	/**
    	 * A null members array is passed with count 0; JNA passes a long[] as a pointer to a
    	 * native copy for the duration of the call.
    	 */
    	public long CreateConf(String name, long chairman, long[] members){
    		int cnt = (members == null ? 0 : members.length);
    		return INetClientLib.INSTANCE.CreateConf(name, chairman, members, cnt);
    	}

    	public int DeleteConf(long hconf){
    		return INetClientLib.INSTANCE.DeleteConf(hconf);
    	}

    	/**
    	 * The native return is not checked before decoding scalar items, and the buffer starts
    	 * zeroed, so a string query that writes nothing yields "" and an int query 0. For
    	 * GROUPINFO and BINDINFO the return is the number of records laid out inline in the
    	 * 512-byte buffer, 16 bytes each on 64-bit.
    	 */
    	public Object GetConfInfo(long hconf, int iInfo){
    		if(hconf == 0)
    			return null;
    		SPointer sp = new SPointer(512);
    		Object obj = null;
    		int ret = INetClientLib.INSTANCE.GetConfInfo(hconf, iInfo, sp.ptr, 512);
    		switch(iInfo)
    		{
    		case CONF_INFO_ID:
    		case CONF_INFO_CREATOR:
    		case CONF_INFO_NODEID:
    		case CONF_INFO_CHAIRMAN:
    		case CONF_INFO_NAME:
    		case CONF_INFO_DESP:
    		case CONF_INFO_PASS:
    			obj = sp.popString();
    			break;
    		case CONF_INFO_TYPE:
    		case CONF_INFO_STATE:
    			obj = Integer.valueOf(sp.popInt());
    			break;
    		case CONF_INFO_GROUPINFO:
    			if(ret > 0)
    				obj = TerminalService.toGroups(sp.ptr, ret);
    			break;
    		case CONF_INFO_BINDINFO:
    			if(ret > 0)
    				obj = TerminalService.toPairs(sp.ptr, ret);
    			break;
    		case CONF_INFO_STARTTIME:
    			obj = Long.valueOf(sp.popLong());
    			break;
    		}
    		return obj;
    	}

    	public int GetConfMemberCount(long hconf){
    		return INetClientLib.INSTANCE.GetConfMemberCount(hconf);
    	}

    	public long GetConfMember(long hconf, int i){
    		return INetClientLib.INSTANCE.GetConfMember(hconf, i);
    	}

    	public int AddConfMember(long hconf, long hterm){
    		return INetClientLib.INSTANCE.AddConfMember(hconf, hterm);
    	}

    	public int RemoveConfMember(long hconf, long hterm){
    		return INetClientLib.INSTANCE.RemoveConfMember(hconf, hterm);
    	}

    	public long GetLocalStartConf(){
    		return INetClientLib.INSTANCE.GetLocalStartConf();
    	}

    	public long GetAttendConf(){
    		return INetClientLib.INSTANCE.GetAttendConf();
    	}

    	public long StartTempConf(String name, long[] members){
    		int cnt = (members == null ? 0 : members.length);
    		return INetClientLib.INSTANCE.StartTempConf(name, members, cnt);
    	}

    	public int StartConf(long hconf){
    		return INetClientLib.INSTANCE.StartConf(hconf);
    	}

    	public int StopConf(long hconf){
    		return INetClientLib.INSTANCE.StopConf(hconf);
    	}

    	/**
    	 * Returns null when the call fails or when iParam is neither VERSION nor STATE.
    	 */
    	public Object ClientControl_GetInfo(int iInfo){
    		OutParam pParam = new OutParam();
    		if(ClientControl(NETCLIENT_CTLCODE_GET_INFO, iInfo, pParam) == 0)
    			return pParam.obj;
    		return null;
    	}

    	/**
    	 * Returns the new handle, or 0 when the request fails; the type param must have depends on
    	 * handleType, as ClientControl's NEW_HANDLE case shows.
    	 */
    	public long ClientControl_NewHandle(int handleType, Object param){
    		NETCLIENT_NEW_HANDLE_PARAM nhp = new NETCLIENT_NEW_HANDLE_PARAM();
    		nhp.handle = 0;
    		nhp.pParam = null;
    		nhp.param = param;
    		if(ClientControl(NETCLIENT_CTLCODE_NEW_HANDLE, handleType, nhp) == 0)
    			return nhp.handle;
    		return 0;
    	}

    	public long ClientControl_GetHandle(int handleType){
    		OutParam pParam = new OutParam();
    		if(ClientControl(NETCLIENT_CTLCODE_GET_HANDLE, handleType, pParam) == 0)
    			return (Long)pParam.obj;
    		return 0;
    	}

    	/**
    	 * Each code has its own packing; codes with no case go out with a null pointer and size 0,
    	 * while GET_INFO with other selectors, SET_INFO and SET_MAIN_VIDEOWND return -1 without a
    	 * native call.
    	 */
    	public int ClientControl(int code, int iParam, Object pParam){
    		int ret = -1;
    		switch(code)
    		{
    		case NETCLIENT_CTLCODE_GET_INFO:
    			if(iParam == NETCLIENT_INFO_VERSION || iParam == NETCLIENT_INFO_STATE){
    				// pv starts at -1, so that is the value placed in the OutParam if the native
    				// side writes nothing.
    				IntByReference pv = new IntByReference(-1);
    				ret = INetClientLib.INSTANCE.ClientControl(code, iParam, pv.getPointer(), Native.POINTER_SIZE);
    				((OutParam)pParam).obj = Integer.valueOf(pv.getValue());
    			}
    			break;
    		case NETCLIENT_CTLCODE_SET_INFO:
    		case NETCLIENT_CTLCODE_SET_MAIN_VIDEOWND:
    			break;
    		case NETCLIENT_CTLCODE_GET_HANDLE:{
    			LongByReference pv = new LongByReference();
    			ret = INetClientLib.INSTANCE.ClientControl(code, iParam, pv.getPointer(), Native.POINTER_SIZE);
    			((OutParam)pParam).obj = Long.valueOf(pv.getValue());
    			break;
    		}
    		case NETCLIENT_CTLCODE_NEW_HANDLE:{
    			NETCLIENT_NEW_HANDLE_PARAM nhp = (NETCLIENT_NEW_HANDLE_PARAM)pParam;
    			// Creation arguments by type: CONF_INFO_PARAM for ConfRoom, an Integer for
    			// AudioMixer, a String for MediaRecordDevice and NETCAPTURE_INFO for NetCapture;
    			// other types send a null pParam.
    			if(iParam == NETCLIENT_HANDLE_TYPE_ConfRoom){
    				CONF_INFO_PARAM ci = (CONF_INFO_PARAM)nhp.param;
    				nhp.pParam = TerminalService.toPointer(ci);
    			}
    			else if(iParam == NETCLIENT_HANDLE_TYPE_AudioMixer){
    				IntByReference val = new IntByReference(((Integer)nhp.param).intValue());
    				nhp.pParam = val.getPointer();
    			}
    			else if(iParam == NETCLIENT_HANDLE_TYPE_MediaRecordDevice){
    				nhp.pParam = TerminalService.toPointer((String)nhp.param);
    			}
    			else if(iParam == NETCLIENT_HANDLE_TYPE_NetCapture){
    				NETCAPTURE_INFO ni = (NETCAPTURE_INFO)nhp.param;
    				nhp.pParam = ni.toPointer();
    			}
    			Pointer ptr = nhp.toPointer();
    			ret = INetClientLib.INSTANCE.ClientControl(code, iParam, ptr, 16);
    			// The new handle is read from slot 0 with the pointer width, masked on 32-bit; it
    			// is read whatever ret is, and ClientControl_NewHandle discards it unless ret is
    			// 0.
    			nhp.handle = (Native.POINTER_SIZE == 8) ? ptr.getLong(0) : (ptr.getInt(0) & 0xFFFFFFFFL);
    			break;
    		}
    		case NETCLIENT_CTLCODE_DELETE_HANDLE:{
    			// The handle value itself is passed as the pointer argument, not a pointer to it;
    			// a null or 0 handle returns -1 without a call.
    			Long v = (Long)pParam;
    			if(v != null && v.longValue() != 0){
    				Pointer p = new Pointer(v);
    				ret = INetClientLib.INSTANCE.ClientControl(code, iParam, p, Native.POINTER_SIZE);
    			}
    			break;
    		}
    		case NETCLIENT_CTLCODE_BIND_LOCALADDR:{
    			Pointer p = TerminalService.toPointer((String)pParam);
    			ret = INetClientLib.INSTANCE.ClientControl(code, iParam, p, 0);
    			break;
    		}
    		case NETCLIENT_CTLCODE_GET_SVCINFO:{
    			IntByReference pv = new IntByReference(-1);
    			ret = INetClientLib.INSTANCE.ClientControl(code, iParam, pv.getPointer(), Native.POINTER_SIZE);
    			((OutParam)pParam).obj = Integer.valueOf(pv.getValue());
    			break;
    		}
    		case NETCLIENT_CTLCODE_SET_SVCINFO:{
    			Pointer ptr = TerminalService.toPointer(((Integer)pParam).intValue());
    			ret = INetClientLib.INSTANCE.ClientControl(code, iParam, ptr, Native.POINTER_SIZE);
    			break;
    		}
    		case NETCLIENT_CTLCODE_FIND_TERMINAL:{
    			FIND_TERMINAL_PARAM fp = (FIND_TERMINAL_PARAM)pParam;
    			// On 64-bit: the result slot at 0, type at 8, the id string pointer at 16; on
    			// 32-bit the 8-byte result slot is followed by type at 8 and the pointer at 12.
    			SPointer sfp = new SPointer(24);
    			sfp.push(0L);
    			sfp.pushPointerLong(fp.type);
    			Pointer pId = TerminalService.toPointer(fp.param);
    			sfp.push(pId);
    			ret = INetClientLib.INSTANCE.ClientControl(code, iParam, sfp.ptr, Native.POINTER_SIZE);
    			// the found terminal handle is written into the first slot
    			if(ret == 0)
    				fp.hterm = new SPointer(sfp.ptr).popPointerLong();
    			break;
    		}
    		default:
    			ret = INetClientLib.INSTANCE.ClientControl(code, iParam, null, 0);
    			break;
    		}
    		return ret;
    	}

    	/**
    	 * Codes without a case, including codes of other families, return -1.
    	 */
    	public int MRSControl(long handle, int code, int iParam, Object oParam){
    		int ret = -1;
    		switch(code)
    		{
    		case MEDIARECORDSERVER_CTLCODE_START_RECORD:{
    			TERM_RECORD_PARAM param = (TERM_RECORD_PARAM)oParam;
    			// On 64-bit: hterm at 0, media_type at 8, an explicit zero int at 12 and the tag
    			// pointer at 16, in 24 bytes; on 32-bit the zero is skipped and the tag sits at 8.
    			SPointer sp = new SPointer(Native.POINTER_SIZE*2 + 8);
    			sp.pushPointerLong(param.hterm);
    			sp.push(param.media_type);
    			if(Native.POINTER_SIZE > 4)
    				sp.push(0);
    			sp.push(TerminalService.toPointer(param.tag));
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, sp.ptr, 0);
    			break;
    		}
    		case MEDIARECORDSERVER_CTLCODE_STOP_RECORD:
    		case MEDIARECORDSERVER_CTLCODE_STOP_RECORDTASK:{
    			LongByReference v = new LongByReference(((Long)oParam).longValue());
    			Pointer ptr = v.getPointer();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, ptr, 0);
    			break;
    		}
    		case MEDIARECORDSERVER_CTLCODE_START_RECORDTASK:{
    			TERM_RECORD_TASK param = (TERM_RECORD_TASK)oParam;
    			// 48 bytes on 64-bit: slot 0 reserved for the task id, tag at 8, term at 16,
    			// task_type 24, media_type 28, task_period 32, duration 36, start_time 40; the id
    			// is read back from slot 0 after the call.
    			SPointer sp = new SPointer(48);
    			sp.push(0L);
    			sp.push(TerminalService.toPointer(param.tag));
    			sp.pushPointerLong(param.term);
    			sp.push(param.task_type);
    			sp.push(param.media_type);
    			sp.push(param.task_period);
    			sp.push(param.duration);
    			sp.push(param.start_time);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, sp.ptr, 0);
    			param.id = sp.ptr.getLong(0);
    			break;
    		}
    		}
    		return ret;
    	}

    	public int MRDevControl(long handle, int code, int iParam, Object oParam){
    		return -1;
    	}

    	/**
    	 * Each room code expects a fixed parameter type, e.g. Integer for the int setters,
    	 * OutParam for getters, long[] for member lists and Size for the size codes; a wrong type
    	 * throws ClassCastException.
    	 */
    	public int RoomControl(long handle, int code, int iParam, Object oParam){
    		int ret = -1;
    		switch(code)
    		{
    		case CONFROOM_CTLCODE_SET_INFO:{
    			CONF_INFO_PARAM ci = (CONF_INFO_PARAM)oParam;
    			Pointer pci = TerminalService.toPointer(ci);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, pci, CONF_INFO_PARAM.SIZE);
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_BIND_INFO:
    			// Only iParam 0 sends the pair; any other iParam returns -1.
    			if(iParam == 0){
    				STRING_PAIR bind = (STRING_PAIR)oParam;
    				ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam,
    						TerminalService.toPointer(bind), Native.POINTER_SIZE*2);
    			}
    			break;
    		case CONFROOM_CTLCODE_START:
    		case CONFROOM_CTLCODE_STOP:
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, null, 0);
    			break;
    		case CONFROOM_CTLCODE_INVITE_MEMBERS:
    		case CONFROOM_CTLCODE_DROP_MEMBERS:
    		case CONFROOM_CTLCODE_ADD_MEMBERS:
    		case CONFROOM_CTLCODE_DEL_MEMBERS:
    			if(oParam == null){
    				ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, null, 0);
    			}
    			else{
    				// The member count replaces the caller's iParam.
    				long[] mms = (long[])oParam;
    				ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, mms.length,
    						TerminalService.toPointerArray(mms), 0);
    			}
    			break;
    		case CONFROOM_CTLCODE_SET_VIDEOMIXSTYLE:{
    			IntByReference ri = new IntByReference(((Integer)oParam).intValue());
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, ri.getPointer(), Native.POINTER_SIZE);
    			break;
    		}
    		case CONFROOM_CTLCODE_ANSWER_REQUEST:{
    			CONF_REQUEST_PARAM v = (CONF_REQUEST_PARAM)oParam;
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, TerminalService.toPointer(v), 0);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_BIND_INFO:{
    			STRING_PAIR bind = (STRING_PAIR)oParam;
    			// Value is set to "" so slot 1 holds an empty string block; after the call slot 1
    			// is read again, picking up any pointer the native side stored there.
    			bind.Value = "";
    			Pointer p = TerminalService.toPointer(bind);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, p, Native.POINTER_SIZE*2);
    			if(p != null){
    				Pointer pstr = p.getPointer(Native.POINTER_SIZE);
    				if(pstr != null)
    					bind.Value = pstr.getString(0);
    			}
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_MEDIA_SUPPORT:{
    			IntByReference ri = new IntByReference(((Integer)oParam).intValue());
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, ri.getPointer(), Native.POINTER_SIZE);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_MEDIA_SUPPORT:{
    			// Starts at 3, the value of MEDIA_TYPE_AV, which the OutParam receives unchanged
    			// if nothing is written back.
    			IntByReference ri = new IntByReference(3);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, ri.getPointer(), 0);
    			((OutParam)oParam).obj = Integer.valueOf(ri.getValue());
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_MEMBERS_DEFAULT_STATE:{
    			CONF_MEMBER_STATE[] mss = (CONF_MEMBER_STATE[])oParam;
    			// The array length replaces iParam.
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, mss.length,
    					TerminalService.toPointer(mss), Native.POINTER_SIZE);
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_CHANNEL_MEDIAEX:{
    			CHAN_MEDIA_OPTIONEX v = (CHAN_MEDIA_OPTIONEX)oParam;
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam,
    					TerminalService.toPointer(v), Native.POINTER_SIZE);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_CHANNEL_MEDIAEX:{
    			CHAN_MEDIA_OPTIONEX v = (CHAN_MEDIA_OPTIONEX)oParam;
    			// The caller's values are sent in; on success type, source and media_types are
    			// copied back, while channel and group serve only as input.
    			SPointer sp = new SPointer(TerminalService.toPointer(v));
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, sp.ptr, Native.POINTER_SIZE);
    			if(ret == 0){
    				v.type = sp.popPointerLong();
    				v.source = sp.popPointerLong();
    				v.media_types = sp.popInt();
    			}
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_MAX_CHANNEL_COUNT:
    		case CONFROOM_CTLCODE_SET_AUTOANSWER:
    		case CONFROOM_CTLCODE_SET_SHOWTITLE:
    		case CONFROOM_CTLCODE_SET_VIDEOFRAMERATE:
    		case CONFROOM_CTLCODE_SET_BANDWIDTH:
    		case CONFROOM_CTLCODE_SET_FECLEVEL:{
    			IntByReference rv = new IntByReference(((Integer)oParam).intValue());
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, rv.getPointer(), 0);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_MAX_CHANNEL_COUNT:
    		case CONFROOM_CTLCODE_GET_AUTOANSWER:
    		case CONFROOM_CTLCODE_GET_SHOWTITLE:
    		case CONFROOM_CTLCODE_GET_VIDEOFRAMERATE:
    		case CONFROOM_CTLCODE_GET_BANDWIDTH:
    		case CONFROOM_CTLCODE_GET_FECLEVEL:{
    			IntByReference rv = new IntByReference();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, rv.getPointer(), 0);
    			((OutParam)oParam).obj = Integer.valueOf(rv.getValue());
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_DEFAULT_CFG:{
    			STRING_PAIR[] cfgs = (STRING_PAIR[])oParam;
    			Pointer ptr = TerminalService.toPointer(cfgs);
    			int cnt = cfgs.length;
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, cnt, ptr, 0);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_VIDEOCODECSIZE:
    		case CONFROOM_CTLCODE_GET_VIDEOMIXSIZE:{
    			// Decoded whatever ret is, reading 0 by 0 from the zeroed buffer if nothing was
    			// written.
    			SPointer sp = new SPointer(8);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, sp.ptr, 0);
    			((OutParam)oParam).obj = TerminalService.toSize(sp.ptr);
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_VIDEOCODECSIZE:
    		case CONFROOM_CTLCODE_SET_VIDEOMIXSIZE:{
    			Pointer ptr = TerminalService.toPointer((Size)oParam);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, ptr, 0);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_SMOOTHFACTOR:{
    			DoubleByReference rv = new DoubleByReference();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, rv.getPointer(), 0);
    			((OutParam)oParam).obj = Double.valueOf(rv.getValue());
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_SMOOTHFACTOR:{
    			DoubleByReference rv = new DoubleByReference(((Double)oParam).doubleValue());
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, rv.getPointer(), 0);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_VIDEOMIX_RECTS:{
    			// On 64-bit: channel count at 0, width 4, height 8 and the rect array pointer at
    			// 16, since offNext moves the pointer from 12 to the next 8-byte boundary; on
    			// 32-bit the pointer is at 12. Each rect is 16 bytes.
    			SPointer sp = new SPointer(24);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, sp.ptr, 0);
    			VIDEOMIX_SIZES vms = new VIDEOMIX_SIZES();
    			int nChan = sp.popInt();
    			int w = sp.popInt();
    			int h = sp.popInt();
    			vms.size = new Size(w, h);
    			vms.rects = new Rect[nChan];
    			SPointer spRects = new SPointer(sp.popPointer());
    			for(int i = 0;i<nChan;i++){
    				vms.rects[i] = new Rect();
    				vms.rects[i].left = spRects.popInt();
    				vms.rects[i].top = spRects.popInt();
    				vms.rects[i].right = spRects.popInt();
    				vms.rects[i].bottom = spRects.popInt();
    			}
    			((OutParam)oParam).obj = vms;
    			break;
    		}
    		case CONFROOM_CTLCODE_SET_VIDEOMIX_RECTS:{
    			SPointer sp = new SPointer(24);
    			VIDEOMIX_SIZES vms = (VIDEOMIX_SIZES)oParam;
    			sp.push(vms.rects.length);
    			sp.push(vms.size.getWidth());
    			sp.push(vms.size.getHeight());
    			// The explicit zero int on 64-bit puts the rect pointer at offset 16, the same
    			// place the getter reads it from.
    			if(Native.POINTER_SIZE == 8)
    				sp.push(0);
    			SPointer spRects = new SPointer(vms.rects.length * 16);
    			for(int i = 0;i<vms.rects.length;i++){
    				spRects.push(vms.rects[i].left);
    				spRects.push(vms.rects[i].top);
    				spRects.push(vms.rects[i].right);
    				spRects.push(vms.rects[i].bottom);
    			}
    			sp.push(spRects.ptr);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, sp.ptr, 0);
    			break;
    		}
    		case CONFROOM_CTLCODE_GET_AUDIOMIX_LEVELS:{
    			// 76 bytes: the channel count, the mix level, then room for 17 four-byte levels.
    			SPointer sp = new SPointer(76);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, sp.ptr, 0);
    			AUDIOMIX_LEVELS aml = new AUDIOMIX_LEVELS();
    			int nChan = sp.popInt();
    			aml.mixLevel = sp.popInt();
    			aml.levels = new int[nChan];
    			for(int i = 0;i<nChan;i++)
    				aml.levels[i] = sp.popInt();
    			((OutParam)oParam).obj = aml;
    			break;
    		}
    		}
    		return ret;
    	}

    	/**
    	 * Any other code or selector returns -1 without a native call.
    	 */
    	public int NetCallControl(long handle, int code, int iParam, Object oParam){
    		int ret = -1;
    		if(code == NETCALL_CTLCODE_SET_INFO){
    			if(iParam == NETCALL_INFO_TYPE){
    				Integer v = (Integer)oParam;
    				ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam,
    						TerminalService.toPointer(v.intValue()), Native.POINTER_SIZE);
    			}
    			else if(iParam == NETCALL_INFO_CALLINFO){
    				String v = (String)oParam;
    				ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam,
    						TerminalService.toPointer(v), Native.POINTER_SIZE);
    			}
    		}
    		return ret;
    	}

    	public int TerminalControl(long handle, int code, int iParam, Object oParam){
    		int ret = -1;
    		switch(code)
    		{
    		case TERMINAL_CTLCODE_SEND_CUSTOM_MESSAGE:
    		case TERMINAL_CTLCODE_SET_PRECALLINFO:
    		case TERMINAL_CTLCODE_SET_CONTACT_ADDR:{
    			String v = (String)oParam;
    			// Each string is sent as a fresh NUL-terminated block.
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam,
    					TerminalService.toPointer(v), Native.POINTER_SIZE);
    			break;
    		}
    		case TERMINAL_CTLCODE_QUERY_PRIVATEINFO:{
    			STRING_PAIR[] arr = (STRING_PAIR[])oParam;
    			// The pairs go out as key/value pointer slots, with the blocks kept on each pair's
    			// p0 and p1.
    			Pointer ptr = TerminalService.toPointer(arr);
    			int length = arr.length;
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, ptr, 0);
    			break;
    		}
    		case TERMINAL_CTLCODE_SET_TYPE:
    		case TERMINAL_CTLCODE_SET_RECV_STREAM_LEVEL:
    			// These codes carry their value in iParam alone, with a null block.
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, null, 0);
    			break;
    		}
    		return ret;
    	}

    	/**
    	 * Codes without a case, SET_ROOTURL among them, return -1.
    	 */
    	public int FSControl(long handle, int code, int iParam, Object oParam){
    		int ret = -1;
    		switch(code)
    		{
    		case FILESERVER_CTLCODE_SET_EVENT_HANDLER:{
    			// A new bridge is stored in the static _inst, replacing the previous one, and goes
    			// out in the cb slot of a two-slot EventHandlerParam.
    			CBFSEventHandler._inst = new CBFSEventHandler((FileTransEventHandler)oParam);
    			EventHandlerParam param = new EventHandlerParam();
    			param.cb = CBFSEventHandler._inst;
    			param.write();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, param.getPointer(),
    					Native.POINTER_SIZE*2);
    			break;
    		}
    		case FILESERVER_CTLCODE_GET_ROOTURL:{
    			OutParam op = (OutParam)oParam;
    			op.obj = null;
    			// 260-byte output buffer; here a positive return marks success and the string is
    			// read from the buffer start, otherwise op.obj stays null.
    			Memory mem = new Memory(260);
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, mem, 260);
    			if(ret > 0)
    				op.obj = mem.getString(0);
    			break;
    		}
    		case FILESERVER_CTLCODE_START_FILETRANS:{
    			FILETRANS_TASK v = (FILETRANS_TASK)oParam;
    			Pointer p = v.toPointer();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, p, FILETRANS_TASK.SIZE);
    			// The native side writes the task id into slot 0, read back with the pointer
    			// width.
    			if(ret == 0)
    				v.taskId = (Native.POINTER_SIZE == 8) ? p.getLong(0) : (p.getInt(0) & 0xFFFFFFFFL);
    			break;
    		}
    		case FILESERVER_CTLCODE_STOP_FILETRANS:{
    			LongByReference v = new LongByReference(((Long)oParam).longValue());
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, v.getPointer(),
    					Native.POINTER_SIZE);
    			break;
    		}
    		case FILESERVER_CTLCODE_GET_FILETRANS_INFO:{
    			FILETRANS_TASK tsk = (FILETRANS_TASK)oParam;
    			Pointer pt = tsk.toPointer();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, pt, FILETRANS_TASK.SIZE);
    			// On success the whole task, including both file names, is decoded back into tsk.
    			if(ret == 0)
    				tsk.fromPointer(pt);
    			break;
    		}
    		// The file name is sent as a NUL-terminated buffer.
    		case FILESERVER_CTLCODE_DELETE_FILE:
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam,
    					TerminalService.toPointer((String)oParam), Native.POINTER_SIZE);
    			break;
    		}
    		return ret;
    	}

    	/**
    	 * Codes without a case return -1.
    	 */
    	public int DMCControl(long handle, int code, int iParam, Object oParam){
    		int ret = -1;
    		switch(code)
    		{
    		case DMC_CTLCODE_SET_EVENT_HANDLER:{
    			CBDMCEventHandler._inst = new CBDMCEventHandler((DMCEventHandler)oParam);
    			EventHandlerParam param = new EventHandlerParam();
    			param.cb = CBDMCEventHandler._inst;
    			param.write();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, param.getPointer(),
    					Native.POINTER_SIZE*2);
    			break;
    		}
    		case DMC_CTLCODE_CREATE_GROUP:
    		case DMC_CTLCODE_SET_GROUP_INFO:{
    			DMCGroupInfo gi = (DMCGroupInfo)oParam;
    			Pointer p = gi.toPointer();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, p, DMCGroupInfo.SIZE);
    			// The native side writes the group id into the first 8 bytes, read back on
    			// success.
    			if(ret == 0)
    				gi.group_id = p.getLong(0);
    			break;
    		}
    		case DMC_CTLCODE_REMOVE_GROUP:{
    			LongByReference gid = new LongByReference(((Long)oParam).longValue());
    			// The group id is passed by reference as an 8-byte long.
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, gid.getPointer(), 8);
    			break;
    		}
    		case DMC_CTLCODE_SET_GROUP_MEMBERS_INFO:
    		case DMC_CTLCODE_REMOVE_GROUP_MEMBERS:{
    			DMCGroupMemberInfo gmi = (DMCGroupMemberInfo)oParam;
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, gmi.toPointer(), 0);
    			break;
    		}
    		case DMC_CTLCODE_QUERY_GROUPS:{
    			QueryGroupParam qry = (QueryGroupParam)oParam;
    			QueryGroupParamNative q = new QueryGroupParamNative();
    			q.mode = qry.query_mode;
    			q.type = qry.group_type;
    			q.param = null;
    			// Each query replaces the shared handler, so records reach the handler of the most
    			// recent QUERY_GROUPS call.
    			CBQueryGroupImpl._inst.hdl = qry.info_handler;
    			q.cb = CBQueryGroupImpl._inst;
    			q.write();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, q.getPointer(), 0);
    			break;
    		}
    		case DMC_CTLCODE_QUERY_HISTORY_MESSAGES:{
    			QueryMessageParam qry = (QueryMessageParam)oParam;
    			QueryMessageParamNative q = new QueryMessageParamNative();
    			// A set customMode overrides query_mode with QUERYMSG_MODE_CUSTOM.
    			if(qry.customMode != null){
    				q.mode = QUERYMSG_MODE_CUSTOM;
    				q.param = TerminalService.toPointer(qry.customMode);
    			}
    			else{
    				q.mode = qry.query_mode;
    				// Otherwise a 16-byte range, time_from at 0 and time_to at 8, goes with the
    				// chosen mode.
    				Memory rng = new Memory(16);
    				rng.setLong(0, qry.time_from);
    				rng.setLong(8, qry.time_to);
    				q.param = rng;
    			}
    			CBQueryMessageImpl._inst.hdl = qry.info_handler;
    			q.cb = CBQueryMessageImpl._inst;
    			q.write();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, q.getPointer(), 0);
    			break;
    		}
    		case DMC_CTLCODE_SEND_MESSAGE:{
    			DMCChatMsgRecord mr = (DMCChatMsgRecord)oParam;
    			// write() before and read() after the call let any fields the native side changes
    			// in the record come back into mr.
    			mr.write();
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, mr.getPointer(), 0);
    			mr.read();
    			break;
    		}
    		case DMC_CTLCODE_SET_MESSAGE_READ:
    		case DMC_CTLCODE_SET_MESSAGE_RECEIVED:
    		case DMC_CTLCODE_DELETE_MESSAGE:{
    			LongByReference mid = new LongByReference(((Long)oParam).longValue());
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, mid.getPointer(), 0);
    			break;
    		}
    		case DMC_CTLCODE_SAVE_MESSAGES:{
    			DMCChatMsgRecord[] arr = (DMCChatMsgRecord[])oParam;
    			Pointer ptr = TerminalService.toPointer(arr);
    			// The record count is passed in the size argument.
    			ret = INetClientLib.INSTANCE.ClientHandleControl(handle, code, iParam, ptr, arr.length);
    			break;
    		}
    		}
    		return ret;
    	}

    	// dispatches on the control code's base (high 16 bits)
    	public int ClientHandleControl(long handle, int code, int iParam, Object pParam){
    		// Shift binds tighter than &, so 0x00020005 gives 2 and goes to RoomControl, and
    		// 0x000F0001 gives 15; device codes sharing a base, such as
    		// AUDIO_DEVICE_CTLCODE_SET_VOLUME (0x00020001), are treated as room codes if sent
    		// here.
    		switch(code >> 16 & 0xFFFF)
    		{
    		case 1:
    			return MRSControl(handle, code, iParam, pParam);
    		case 2:
    			return RoomControl(handle, code, iParam, pParam);
    		case 4:
    			return NetCallControl(handle, code, iParam, pParam);
    		case 5:
    			return TerminalControl(handle, code, iParam, pParam);
    		case 6:
    			return FSControl(handle, code, iParam, pParam);
    		case 7:
    			return DMCControl(handle, code, iParam, pParam);
    		case 12:
    			return MRDevControl(handle, code, iParam, pParam);
    		case 15:
    			// Other area-15 codes return -1.
    			if(code == ADS_CTLCODE_SEND_MESSSAGE){
    				Pointer ptr = TerminalService.toPointer((String)pParam);
    				return INetClientLib.INSTANCE.ClientHandleControl(handle, code, 0, ptr, 0);
    			}
    			return -1;
    		default:
    			return -1;
    		}
    	}
    }

    /**
     * Growable slot list mapping small ints to Java objects so native code stores only numbers;
     * freed slots hold null and are reused by Add.
     */
    static public class IndexJavaObjects{
    	private List<Object> _objs = new ArrayList<Object>();

    	public void Reset(){
    		if(_objs != null)
    			_objs.clear();
    	}

    	// stores obj in the first free slot and returns its index
    	int Add(Object obj){
    		// null is not stored and returns -1.
    		if(obj == null)
    			return -1;
    		int pos = -1;
    		for(int i = 0;i<_objs.size();i++){
    			if(_objs.get(i) == null){
    				pos = i;
    				_objs.set(i, obj);
    				break;
    			}
    		}
    		if(pos == -1){
    			pos = _objs.size();
    			_objs.add(obj);
    		}
    		return pos;
    	}

    	void Remove(int idx){
    		Set(idx, null);
    	}

    	/**
    	 * Indexes at or past the end are ignored, so a stale index after Reset changes nothing.
    	 */
    	void Set(int idx, Object obj){
    		if(idx < _objs.size())
    			_objs.set(idx, obj);
    	}

    	/**
    	 * Returns null for indexes past the end.
    	 */
    	Object Get(int idx){
    		if(idx < _objs.size())
    			return _objs.get(idx);
    		return null;
    	}
    }
    
    /**
     * Input type and id string for NETCLIENT_CTLCODE_FIND_TERMINAL; hterm receives the handle when
     * the call returns 0.
     */
    static public class FIND_TERMINAL_PARAM{
    	public long hterm;
    	public String param;
    	public int type;    			
    };
    
    /**
     * Filled field by field by MediaDevice_Control, so its declaration order does not need to
     * follow the native layout.
     */
    static public class MEDIA_STATISTICINFOEX
    {
    	public int nStructSize;
    	public int nMediaType;
    	public int nMediaFmt;
    	public float fSmoothFactor;
    	public int nFECLevel;
    	public int nBitRate;
    	public int nJitterNum;
    	public float fPacketLostPercent;
    	public float fPacketLostPercentFEC;

    	public int	video_width;		//视频宽度
    	public int	video_height;		//视频高度
    	public float video_frameRate;   //视频帧率

    	public int  nStreamIndex;
    	public int	nVolume;	//音量
    };
    
    /**
     * Five ints, 20 bytes, sent with ATTEND and CHANGE_CONNECTION requests and decoded from them.
     */
    static public class CONF_REQUEST_MEMBER_CONNECTION_PARAM{
    	public int iGroupId;   
    	public int iRecvAudioChan;
    	public int iRecvVideoChan;
    	public int iSendAudioId;
    	public int iSendVideoId;
    }

    static public class CONF_REQUEST_PARAM{
    	public int type;
    	public long req_id;
    	public long hterm;
    	public Object param;
    	public Pointer param_ptr;
    	/**
    	 * Reads type at 0, a skipped int at 4, req_id at 8, hterm at 16 and the parameter pointer
    	 * at 24 on 64-bit; other request types leave param null, and a null parameter pointer
    	 * decodes to all zeros.
    	 */
    	public static CONF_REQUEST_PARAM fromPointer(Pointer p){   		
    		SPointer sp = new SPointer(p);
    		CONF_REQUEST_PARAM crp = new CONF_REQUEST_PARAM();
    		crp.type = sp.popInt();
    		// Read only to move the cursor past the 4-byte slot before req_id.
    		int flag = sp.popInt();
    		crp.req_id = sp.popLong();
    		crp.hterm = sp.popPointerLong();
    		SPointer spm = new SPointer(sp.popPointer());    		
    		crp.param_ptr = null;
    		switch(crp.type)
    		{
    		case CONF_REQUEST_ATTEND:
    		case CONF_REQUEST_CHANGE_CONNECTION:{
    			CONF_REQUEST_MEMBER_CONNECTION_PARAM rmp = new CONF_REQUEST_MEMBER_CONNECTION_PARAM();
    			rmp.iGroupId = spm.popInt();
    			rmp.iRecvAudioChan = spm.popInt();
    			rmp.iRecvVideoChan = spm.popInt();
    			rmp.iSendAudioId = spm.popInt();
    			rmp.iSendVideoId = spm.popInt();
    			crp.param = rmp;
    			break;}
    		}
     		return crp;    		
    	}
    };
    
    static public class CHAN_MEDIA_OPTIONEX
    {
    	/**
    	 * Two pointer slots plus three ints: 28 bytes on 64-bit, 20 on 32-bit.
    	 */
    	static public final int SIZE = Native.POINTER_SIZE*2+12;
    	public CHAN_MEDIA_OPTIONEX(){
    		type=0;
    		source=0;
    		media_types=0;
    		channel=0;
    		group=0;
    	}
    	public long type;
    	public long source;
    	public int media_types;
    	public int channel;
    	public int group;
    };
    
    static public class CHAN_MEDIA_OPTION
    {
    	public CHAN_MEDIA_OPTION(){
    		MediaMaskOrGroup=0;
    		chan=0;
    	}
    	public short MediaMaskOrGroup;
    	public short chan;
    };
    
    static public class CONF_GROUP_INFO_GET
    {
    	public int group_idx;
    	public CONF_GROUP_INFO info;
    };
    
    static public class CONF_GROUP_INFO_N
    {
    	public CONF_GROUP_INFO info;
    	public int group;
    };

    static public class QUERY_PRIVATEINFO_PARAM{
    	public int query_id;
    	public String query_str;
    	public int info_type;
    	public int info_content_type;
    	public String info_str;
    	public int iparam;
    };

    /**
     * Result and argument of the VIDEOMIX_RECTS room codes: the mix size and one Rect per channel.
     */
    static public class VIDEOMIX_SIZES{
       	public Size size;
    	public Rect[] rects;
    };

    /**
     * levels has one entry per channel reported by the native side.
     */
    static public class AUDIOMIX_LEVELS{
    	public int mixLevel;
    	public int[] levels;
    };
   
    static public class VIDEOTEXT_INFO_PARAM{
	    public String text;
	    public int style;
	    public int flags;
	    public POINT pos;
	    public SIZE size;
	    public int speed;
	    public int times;
	    public int orient;
	    public int visible;
    };

    static public class LIST_PARAM_S
    {    
    	public int item_type;
    	public Object pItems;
    	public int item_count;
    };

    static public class INFO_PARAM_S
    {    
    	public Object pInfo;
    	public int info_size;
    	public int info_idx;
    };

    /**
     * Declared without static, so creating one needs an enclosing TerminalService instance.
     */
    public class VIDEOTEXT_ROLL_EVENT_PARAM{
    	public int id;
    	public int dir;
    	public int channel;
    	
    	public int evcode;
    	public Object param; //TextStyle
    };

    /**
     * Mutable holder for values returned by getter codes; obj becomes an Integer, Long, Double,
     * String, Size or structure object depending on the code.
     */
    static public class OutParam{
    	public Object obj;
    }
}
