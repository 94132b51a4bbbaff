/*
 * Extends BaseBean with List<ListBean> as the type argument and adds no members of its own.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.List;

public class ListOutParam extends BaseBean<List<ListBean>> implements Serializable{
}
