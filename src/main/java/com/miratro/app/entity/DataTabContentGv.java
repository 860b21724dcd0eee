/*
 * Response that carries a list of goods in data, next to the inherited status fields.
 */
package com.miratro.app.entity;

import java.util.ArrayList;

public class DataTabContentGv extends SimpleResponse {
	private static final long serialVersionUID = 3467188102372208862L;

	public ArrayList<DataUniversalGood> data;

}
