package com.bs.apps;

import com.android.objects.ShayariCategoryData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AdCloseListener;

public final class _$$Lambda$MyShayariMainCategoryActivity$eb_CZmNIF3M9NVYtIqF21p6RPaU implements AdCloseListener {
    private final MyShayariMainCategoryActivity f$0;
    private final ShayariCategoryData f$1;

    public _$$Lambda$MyShayariMainCategoryActivity$eb_CZmNIF3M9NVYtIqF21p6RPaU(MyShayariMainCategoryActivity myShayariMainCategoryActivity, ShayariCategoryData shayariCategoryData) {
        this.f$0 = myShayariMainCategoryActivity;
        this.f$1 = shayariCategoryData;
    }

    @Override
    public final void onAdCloseListener() {
        this.f$0.openSubCategory(this.f$1);
    }
}
