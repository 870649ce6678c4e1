package com.evredex.google.gson.stream;

public enum JsonToken {

  /**
   * Indicates the beginning of a JSON array.
   */
	BEGIN_ARRAY,
  
  /**
   * Indicates the end of a JSON array.
   */
	END_ARRAY,
  
  /**
   * Indicates the beginning of a JSON object.
   */
	BEGIN_OBJECT,
  
  /**
   * Indicates the end of a JSON object.
   */
	END_OBJECT,
  
  /**
   * Indicates the name of a JSON object property.
   */
	NAME,
  
  /**
   * Indicates a string value inside the array or object.
   */
	STRING,
  
  /**
   * Indicates a number value inside the array or object.
   */
	NUMBER,
  
  /**
   * Indicates a boolean value inside the array or object.
   */
	BOOLEAN,
  
  /**
   * Indicates a null value inside the array or object.
   */
	NULL,

  /**
   * Indicates the end of the JSON document.
   */
	END_DOCUMENT
}
