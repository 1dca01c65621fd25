/*
 * Dialog that turns the submitted form fields into a LawGoodsInfo and returns it to the caller,
 * together with the row index it was opened with.
 */
package com.ixderex.module.lq.simplelaw;

import android.content.Intent;

import com.ixderex.entity.FeedItem;
import com.ixderex.module.customform.module.BaseDialogActivity;

import java.util.List;

public class AddGoodsDialogActivity extends BaseDialogActivity {

    protected void handleOkEvent(String msg, List<FeedItem> items) {
        LawGoodsInfo goodsInfo = new LawGoodsInfo();
        for (FeedItem item : items) {
            // Fields are matched by label. The labels must equal the ones LawGoodsListFragment
            // puts in the form; an unmatched item is ignored and its field stays null.
            switch (item.Name) {
                case "物品名称": {
                    goodsInfo.wpmc = item.Value;
                }
                break;
                case "规格": {
                    goodsInfo.gg = item.Value;
                }
                break;
                case "型号": {
                    goodsInfo.xh = item.Value;
                }
                break;
                case "数量": {
                    goodsInfo.sl = item.Value;
                }
                break;
                case "物品描述": {
                    goodsInfo.wpms = item.Value;
                }
                break;
            }
        }
        // With code 200, an echoed index of -1 (the default when no index was passed) makes the
        // list fragment append; any other index overwrites that row.
        setResult(200, new Intent().putExtra("info", goodsInfo).putExtra("index", getIntent().getIntExtra("index", -1)));
        onSuccessV2();
    }

}
