// Stand-in of ConvenientBanner (com.bigkoo.convenientbanner, 2.0.x API): told the data position of a tapped banner page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
