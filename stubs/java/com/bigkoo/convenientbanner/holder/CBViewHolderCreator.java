// Stand-in of ConvenientBanner (com.bigkoo.convenientbanner, 2.0.x API): creates one Holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {

    Holder createHolder();
}
