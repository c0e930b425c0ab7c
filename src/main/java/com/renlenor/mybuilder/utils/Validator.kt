package com.renlenor.mybuilder.utils

object Validator {

    /**
     * True when the confirmation matches the password exactly.
     */
    @JvmStatic
    fun checkPasswords(password: String, confirmPassword: String): Boolean = password == confirmPassword
}
