package com.daldario.pribetro.user

interface UserRepo {

  /**
   * Distinct types let a catch block tell each rejected input apart.
   */
  class InvalidPassException : Exception()

  class InvalidUserInfoException : Exception()

  class InvalidVerifyCodeException : Exception()

  class InvalidEmailException : Exception()

}
