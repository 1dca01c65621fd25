/*
 * Dialog activity built on BaseDialogActivity whose OK handler receives the submitted title and
 * form items and does nothing with them.
 */
package com.ixderex.module.lq.signin;

import com.ixderex.entity.FeedItem;
import com.ixderex.module.customform.module.BaseDialogActivity;

import java.util.List;

public class SignInActivity extends BaseDialogActivity {

    protected void handleOkEvent(String title, List<FeedItem> items) {

    }

}
