package com.syredor.eosautsrv

const val ID_INTGR_3LJ9R7JPY = ""
const val ID_INTGR_SYREDOR_PAY = ""
const val ID_INTGR_3MH516EV0 = ""
const val ID_INTGR_3PZNC14PO = ""
const val ID_INTGR_3PZNBBODC = ""
const val ID_INTGR_3M57Y88OL = ""
const val ARG_NOM_C = ""
