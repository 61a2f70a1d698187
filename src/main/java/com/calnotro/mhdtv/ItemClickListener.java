/*
 * Empty interface; ChannelAdapter.setOnItemClickListener takes it as its parameter type.
 */
package com.calnotro.mhdtv;

public interface ItemClickListener {
}
