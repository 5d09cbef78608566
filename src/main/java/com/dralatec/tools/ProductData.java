package com.dralatec.tools;

import com.dralatec.my.ProductDetailData;

/** A rent or off-peak product of a park: the same fields as the product detail. */
public class ProductData extends ProductDetailData {
}
