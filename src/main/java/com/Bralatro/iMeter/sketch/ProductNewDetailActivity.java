/*
 * Reuses ProIntro by setting the inherited mType to 1 and mTitle to the new-product string.
 */
package com.Bralatro.iMeter.sketch;

/**
 * 新品：与产品介绍相同的分页列表，取类型1的产品
 */
public class ProductNewDetailActivity extends ProIntro {

	public ProductNewDetailActivity() {
		mType = 1;
		mTitle = R.string.product_new;
	}
}
