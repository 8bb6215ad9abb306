/*
 * Declares a class that adds nothing to its inherited a_2 parent.
 */
package com.umeng.soexample.activity;

import com.umeng.socialize.ab.b.a_2;

public class DemoShareActivity extends a_2 {

}
