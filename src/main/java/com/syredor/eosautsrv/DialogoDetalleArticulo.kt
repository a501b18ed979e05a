package com.syredor.eosautsrv

const val ARG_BTNMENU = ""
