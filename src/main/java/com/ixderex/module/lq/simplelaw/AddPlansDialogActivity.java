/*
 * Dialog that returns one plan string with result code 200 and the index it was opened with, or -1
 * if none was given.
 */
package com.ixderex.module.lq.simplelaw;

import android.content.Intent;

import com.ixderex.entity.FeedItem;
import com.ixderex.module.customform.module.BaseDialogActivity;

import java.util.List;

public class AddPlansDialogActivity extends BaseDialogActivity {

    protected void handleOkEvent(String msg, List<FeedItem> items) {
        String plan = "";
        // Only the last item's value survives; with no items the plan is empty.
        for (FeedItem item : items) {
            plan = item.Value;
        }
        setResult(200, new Intent().putExtra("plan", plan).putExtra("index", getIntent().getIntExtra("index", -1)));
        onSuccessV2();
    }

}
