/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.bratetor.mei.entity;

public class Product {

}
