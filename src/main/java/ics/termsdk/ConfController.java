/*
 * Forwards conference lookup, creation and removal to the ConfBase obtained from TermSDKImp,
 * returning null or -3 when it is absent, and finds a terminal's current conference through TApi.
 */
package ics.termsdk;

import com.valdaza.sdk.TApi;

public class ConfController implements TermSDKDef.IConfController {
	final public static String tag = "ConfController";
	
	private TermSDKImp mSdkImp = null;
	private ConfBase mConfBase = null;
	
	ConfController(TermSDKImp sdkImp) {
		mSdkImp = sdkImp;
		mConfBase = mSdkImp.getConfBase();
	}
	
	@Override
	public IConfInstance getConfByID(String confID) {
		if (mConfBase == null) {
			return null;
		}
		
		ConfBase.ConfInstance confInst = mConfBase.getConfInstanceByID(confID);
		if(confInst == null){
			return null;
		}
		return confInst;
	}

	@Override
	public IConfInstance[] getConfList(int queryType, String queryExpr) {
		if (mConfBase == null) {
			return null;
		}
		
		// The first argument is always the constant 7; query type and expression pass through
		// unchanged.
		return mConfBase.getConfList(7, queryType, queryExpr);
	}

	@Override
	public IConfInstance createConf(int confType, String confName, int mediaType,
			String confDesp, String confPassword, String[] members, Schedule schedule) {
		if (mConfBase == null) {
			return null;
		}
		// Only types 1, 2 and 4 are accepted; any other value returns null without calling
		// ConfBase.
		if (confType != 1 && confType != 2 && confType != 4) {
			return null;
		}
		
		return mConfBase.createConf(confType, confName, mediaType, confDesp, confPassword, members, schedule);
	}

	@Override
	public int removeConf(String confID) {
		if (mConfBase == null) {
			return -3;
		}
		
		return mConfBase.removeConf(confID);
	}

	@Override
	public String getAttendConfId(String termId) {
		// Null for an empty id, an invalid terminal or one attending no conference.
		if (termId == null || termId.isEmpty()) return null;

		TApi.Terminal vTerm = TApi.Terminal.fromId(termId);
		if (vTerm.isVaild() == false) return null;
		if (vTerm.getAttendConf() == null) return null;
		return vTerm.getAttendConf().getId();
	}
	
}
