/* Stand-in for libsecret: EncAndDecLib loads it; it exports nothing. */
