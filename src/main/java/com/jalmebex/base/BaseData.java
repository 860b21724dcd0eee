/*
 * Serializable root type for data entities, pinned to one serial version UID.
 */
package com.jalmebex.base;

import java.io.Serializable;

/**
 * 所有数据实体的基类
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;
}
