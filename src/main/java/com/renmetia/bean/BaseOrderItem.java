package com.renmetia.bean;

/**
 * One dish of an order. Nothing reads its members yet.
 */
public class BaseOrderItem {

}
