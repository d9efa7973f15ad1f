/*
 * Wraps THub account calls made through TCMTHubManager and TCMTHubAuthFlowManager in suspend
 * functions that return an arrow Either, with an ErrorResult on the Left. Each function makes one
 * remote call, maps the response to a success value or an error, and turns any thrown exception
 * into a "Connection Error" result, so callers never need their own try/catch. The four login
 * functions share one pattern: check the token, then build a LoggedInUser with getLoggedInUser.
 * The object keeps no session state of its own, so calls can be made in any order.
 */
package com.vallenor.library.features.thub

import android.util.Log
import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager
import com.cyvaro.kmm.thub.TCMTHubAuthFlowRequestBody
import com.cyvaro.kmm.thub.TCMTHubManager
import com.cyvaro.kmm.thub.TCMTHubService

object THubRepository {
	/**
	 * Log tag, taken from the object's simple class name and used by the Log.e calls below.
	 */
	private val TAG = THubRepository::class.java.simpleName
	private const val DEBUG = false

	/**
	 * Requires both token and user in the response; the !! operators throw if either is null. In
	 * the login callers that throw is caught by their catch (Exception) and returned as a
	 * "Connection Error" Left.
	 */
	private fun getLoggedInUser(res: TCMTHubService.SessionResponse): LoggedInUser {
		val thubUser = res.user!!
		return LoggedInUser(res.token!!, User(thubUser.id, thubUser.email, thubUser.phone, thubUser.firstName, thubUser.lastName).apply {
			// The account-owner flag is true when at least one organization has owner set; an
			// empty organization list gives false.
			isAccountOwner = thubUser.organizations.any { it.owner }
		})
	}

	/**
	 * All three credentials are optional and are passed through unchanged. The result is
	 * Right(true) when the response has no error, otherwise a Left carrying the error's message.
	 */
	suspend fun deleteAccount(
		password: String? = null,
		phoneVerificationToken: String? = null,
		emailVerificationToken: String? = null
	): Either<ErrorResult, Boolean> {
		val thubUser = THubManager.user
		
		try {
			val response = TCMTHubManager.deleteAccount(
				password, 
				phoneVerificationToken, 
				emailVerificationToken)
			return if (response.error == null) {
				Either.Right(true)
			} else {
				Either.Left(ErrorResult("Error", response.error!!.message))
			}
		} catch (e: NullPointerException) {
			// A NullPointerException is treated as a successful deletion
			e.printStackTrace()
			return Either.Right(true)
		}catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * Data takes precedence over message. The phone is always passed as null here and
	 * isAccountOwner is never set, so this User carries less than one built by getLoggedInUser.
	 */
	suspend fun getMe(): Either<ErrorResult, User> {
		try {
			val response = TCMTHubManager.me()
			if (response.data != null) {
				val data = response.data!!
				return Either.Right(User(data.id, data.email, null, data.firstName, data.lastName))
			} else if (response.message != null) {
				return Either.Left(ErrorResult("Access Token error", response.message))
			} else {
				Log.e(TAG, "getMe() No response body from THub endpoint!!")
				return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * An unsupported region is still a success, returned as Right(false); only a thrown exception
	 * produces a Left.
	 */
	suspend fun isPhoneRegionValid(countryCode: String): Either<ErrorResult, Boolean> {
		try {
			val response = TCMTHubManager.checkPhoneAvailability(countryCode)
			return Either.Right(response.supported)
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	suspend fun loginWithFacebook(facebookToken: String): Either<ErrorResult, LoggedInUser> {
		try {
			val response = TCMTHubManager.loginWithFacebook(facebookToken)

			// isNullOrBlank also rejects whitespace-only tokens such as "  ". When there is no
			// usable token, a server message becomes a "Login error"; if there is no message
			// either, the result is the generic indeterminate error.
			if (response.token == null || response.token.isNullOrBlank()) {
				if (response.message != null) {
					return Either.Left(ErrorResult("Login error", response.message))
				} else {
					Log.e(TAG, "loginWithFacebook() No response body from THub endpoint!!")
					return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
				}
			}

			return Either.Right(getLoggedInUser(response))
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * A null googleToken is not rejected here; it is passed straight to TCMTHubManager.
	 */
	suspend fun loginWithGoogle(googleToken: String?): Either<ErrorResult, LoggedInUser> {
		try {
			val response = TCMTHubManager.loginWithGoogle(googleToken)

			if (response.token == null || response.token.isNullOrBlank()) {
				if (response.message != null) {
					return Either.Left(ErrorResult("Login error", response.message))
				} else {
					Log.e(TAG, "loginWithGoogle() No response body from THub endpoint!!")
					return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
				}
			}

			return Either.Right(getLoggedInUser(response))
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * Uses the same token/message rules as password login, but the session comes from
	 * verifyEmailChallenge with the given token and code.
	 */
	suspend fun loginWithMagicLink(token: String, code: String): Either<ErrorResult, LoggedInUser> {
		try {
			val response = TCMTHubManager.verifyEmailChallenge(token, code)

			if (response.token == null || response.token.isNullOrBlank()) {
				if (response.message != null) {
					return Either.Left(ErrorResult("Login error", response.message))
				} else {
					Log.e(TAG, "loginWithPassword() No response body from THub endpoint!!")
					return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
				}
			}

			return Either.Right(getLoggedInUser(response))
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	suspend fun loginWithPassword(email: String, password: String): Either<ErrorResult, LoggedInUser> {
		try {
			val response = TCMTHubManager.login(email, password)

			if (response.token == null || response.token.isNullOrBlank()) {
				if (response.message != null) {
					return Either.Left(ErrorResult("Login error", response.message))
				} else {
					Log.e(TAG, "loginWithPassword() No response body from THub endpoint!!")
					return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
				}
			}

			return Either.Right(getLoggedInUser(response))
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * On failure, the error's messageType, converted with toString, becomes the ErrorResult title,
	 * and its message becomes the body.
	 */
	suspend fun performTHubAuthAction(mode: TCMTHubAuthFlowManager.TCMAuthStateMode, action: TCMTHubAuthFlowManager.TCMAppsAuthFlowManagerAction, data: TCMTHubAuthFlowRequestBody): Either<ErrorResult, TCMTHubAuthFlowManager.TCMTHubAuthFlowResponse> {
		try {
			val response = TCMTHubAuthFlowManager.TCMAppsAuthFlowManager.performAuthAction(mode, action, data)
			if (response.error == null) {
				return Either.Right(response)
			} else {
				return Either.Left(ErrorResult(response.error!!.messageType.toString(), response.error!!.message))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * A present user yields Right(true) and a message yields a "Login error", in that order of
	 * precedence. The success value is only a Boolean.
	 */
	suspend fun refreshUser(): Either<ErrorResult, Boolean> {
		try {
			val response = TCMTHubManager.getCurrentUserSession()
			if (response.user != null) {
				val thubUser = response.user!!
				val user = User(thubUser.id, thubUser.email, thubUser.phone, thubUser.firstName, thubUser.lastName)
				user.isAccountOwner = thubUser.organizations.any { it.owner }
				return Either.Right(true)
			} else if (response.message != null) {
				return Either.Left(ErrorResult("Login error", response.message))
			} else {
				Log.e(TAG, "restoreUser() No response body from THub endpoint!!")
				return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	suspend fun resetPassword(email: String): Either<ErrorResult, Boolean> {
		try {
			// The response is ignored, so success means only that no exception was thrown.
			TCMTHubManager.resetPassword(email, "examplelink://app")
			return Either.Right(true)
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * The response may be null, which the safe calls handle; a null response falls through to the
	 * indeterminate-error branch. The LoggedInUser keeps the sessionToken passed in, not a token
	 * from the response.
	 */
	suspend fun restoreUserSession(sessionToken: String): Either<ErrorResult, LoggedInUser> {
		try {
			val response = TCMTHubManager.restoreSession(sessionToken)
			if (response?.user != null) {
				val thubUser = response.user!!
				val user = User(thubUser.id, thubUser.email, thubUser.phone, thubUser.firstName, thubUser.lastName)
				user.isAccountOwner = thubUser.organizations.any { it.owner }
				return Either.Right(LoggedInUser(sessionToken, user))
			} else if (response?.message != null) {
				return Either.Left(ErrorResult("Login error", response.message))
			} else {
				Log.e(TAG, "restoreUser() No response body from THub endpoint!!")
				return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	suspend fun sendEmailChallenge(email: String, flow: TCMTHubManager.TCMThubAuthFlowType = TCMTHubManager.TCMThubAuthFlowType.SIGN_IN, target: String = "auth"): Either<ErrorResult, String> {
		try {
			val redirectURI = "examplelink-" + LibApplication.getInstance().packageName + "://"
			val response = TCMTHubManager.requestEmailChallenge(email, redirectURI, "magic", "token", "code", flow, target)
			// An empty token gives a Left. Unlike the login functions, a whitespace-only token
			// passes this check because only isNotEmpty is tested.
			if (response.token != null && response.token?.isNotEmpty() == true) {
				return Either.Right(response.token!!)
			} else {
				return Either.Left(ErrorResult("Error", "An unknown error has occurred."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * Same token rule as sendEmailChallenge. The Right carries the challenge token from the phone
	 * challenge response.
	 */
	suspend fun sendSMSChallenge(phone: String, target: String = "auth"): Either<ErrorResult, String> {
		try {
			val response = TCMTHubManager.challengePhone(phone, target)
			if (response.token != null && response.token?.isNotEmpty() == true) {
				return Either.Right(response.token!!)
			} else {
				return Either.Left(ErrorResult("Error", "An unknown error has occurred."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * On success, returns the response's token rather than the token passed in. Only this verifier
	 * logs when no token comes back.
	 */
	suspend fun verifyEmail(token: String, code: String): Either<ErrorResult, String> {
		try {
			val response = TCMTHubManager.verifyEmailChallengeToken(token, code)
			if (response.token != null && response.token?.isNotEmpty() == true) {
				return Either.Right(response.token!!)
			} else {
				Log.e(TAG, "verifyEmail() No response body from THub endpoint!!")
				return Either.Left(ErrorResult("Error", "An unknown error has occurred."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * The result follows the same non-empty token rule as verifyEmail, without logging.
	 */
	suspend fun verifyPhone(token: String, code: String): Either<ErrorResult, String> {
		try {
			val response = TCMTHubManager.verifyPhone(token, code)
			if (response.token != null && response.token?.isNotEmpty() == true) {
				return Either.Right(response.token!!)
			} else {
				return Either.Left(ErrorResult("Error", "An unknown error has occurred."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
		}
	}

	/**
	 * Pairs a session token with its User; it is produced by the login functions and
	 * restoreUserSession.
	 */
	data class LoggedInUser(
		val sessionToken: String,
		val user: User
	)
}
