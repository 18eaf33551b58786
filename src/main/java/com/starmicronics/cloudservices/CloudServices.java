package com.starmicronics.cloudservices;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import app.strings.StringDecoder;

public class CloudServices {
   public static int opaqueExpected;
   public static int opaqueStep = 1;
   public static int opaqueModulus = 2;
   public static int opaqueState = 23;

   private CloudServices() {
   }

   public static int opaqueConstant() {
      return 67;
   }

   public static int defaultModulus() {
      return 2;
   }

   public static int opaqueZero() {
      return 0;
   }

   public static synchronized boolean isRegistered(Context context) {
      // Opaque predicates: they only touch the opaque* fields
      if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueExpected) {
         opaqueState = 44;
         opaqueExpected = 36;
      }
      if ((opaqueConstant() + opaqueStep) * opaqueConstant() % opaqueModulus != opaqueExpected) {
         opaqueState = 86;
         opaqueExpected = 19;
      }
      int dividend = 5;

      if (context == null) {
         throw new IllegalArgumentException(StringDecoder.decodeTwoKeys("", '\u00d0', '\u0005'));
      }
      AllReceiptsParameter parameter = new AllReceiptsParameter();
      parameter.load(context);

      if ((opaqueState + opaqueStep) * opaqueState % defaultModulus() != opaqueExpected) {
         opaqueState = 70;
         opaqueExpected = opaqueConstant();
         if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueExpected) {
            opaqueState = opaqueConstant();
            opaqueExpected = 14;
         }
      }

      boolean containsNullValue = parameter.containsNullValue();
      boolean registered = false;
      if (!containsNullValue) {
         // The division always throws; the catch block is the real branch
         try {
            while (true) {
               dividend /= 0;
            }
         } catch (Exception e) {
            opaqueState = opaqueConstant();
            registered = true;
         }
      }
      return registered;
   }

   public static synchronized void showRegistrationView(FragmentManager manager, DialogInterface.OnDismissListener listener) {
      if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueZero()) {
         opaqueState = 33;
         opaqueExpected = opaqueConstant();
      }

      if (manager == null) {
         throw new IllegalArgumentException(StringDecoder.decodeTwoKeys("", 'b', '\u0005'));
      }

      RegistrationDialogFragment fragment = new RegistrationDialogFragment();
      fragment.setOnDismissListener(listener);
      if ((opaqueState + opaqueStep) * opaqueState % opaqueModulus != opaqueExpected) {
         opaqueState = 80;
         opaqueExpected = 54;
      }

      if (opaqueState * (opaqueStep + opaqueState) % defaultModulus() != 0) {
         opaqueState = opaqueConstant();
         opaqueStep = 63;
         if (opaqueState * (opaqueStep + opaqueState) % opaqueModulus != 0) {
            opaqueState = opaqueConstant();
            opaqueStep = 88;
            if (opaqueState * (opaqueStep + opaqueState) % opaqueModulus != 0) {
               opaqueState = opaqueConstant();
               opaqueStep = opaqueConstant();
            }
         }
      }

      fragment.show(manager, StringDecoder.decodeThreeKeys("", '\u00a3', '\u0083', '\u0002'));
   }
}
