package cn.melvono.vip.feng.ui.interactive;

import android.view.View;

import cn.melvono.vip.feng.model.AdItem;
import cn.melvono.vip.feng.ui.DevInstance;

class InteractiveClickListener implements View.OnClickListener {
    final InteractiveAdLoader loader;

    InteractiveClickListener(InteractiveAdLoader loader) {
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
