/*
 * Stand-in for Samsung's IAP helper library v2 OnGetInboxListener (not served by any reachable registry).
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener {
    void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> inboxList);
}
