package com.zalleto.app.data

import java.io.IOException

/** An API error, with its status code and a message to show. */
class ApiException(val status: Int, message: String) : IOException(message)
