/*
 * Open BaseFragment subclass with no members; subclasses add any behavior.
 */
package com.renlenor.mybuilder.features.people_feed

import com.renlenor.mybuilder.base.BaseFragment

open class FooterPolicyFragment : BaseFragment()
