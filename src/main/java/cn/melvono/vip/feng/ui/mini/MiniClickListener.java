package cn.melvono.vip.feng.ui.mini;

import android.view.View;

import cn.melvono.vip.feng.model.AdItem;
import cn.melvono.vip.feng.ui.DevInstance;

class MiniClickListener implements View.OnClickListener {
    final MiniAdLoader loader;

    MiniClickListener(MiniAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onClick(View v) {
        View shown = loader.flipper.getCurrentView();
        if (DevInstance.isDevOpenList) {
            DevInstance.loadFuns();
        } else if (shown != null) {
            ((AdItem) shown.getTag()).click(loader.context);
        }
    }
}
