/*
 * Builds a lookup table from each StarIoExt.Emulation constant's ordinal to a fixed case number
 * from 1 to 7, filled once when the class is loaded. Around these writes, a group of integer
 * counters is tested and sometimes reassigned, but none of those steps reads or changes the table.
 * Each table write is guarded on its own so that a constant absent at run time leaves its slot at
 * 0.
 */
package com.starmicronics.cloudservices;

import com.starmicronics.starioextension.StarIoExt;

class AllReceipts$5 {
   public static int opaqueStep;
   public static int opaqueModulus;
   /**
    * Indexed by Emulation ordinal; None through StarDotImpact get 1 to 7 in that order, and any
    * other constant stays 0.
    */
   static final int[] $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation;
   public static int opaqueState;
   /**
    * Left at its default 0, which the checks below compare against.
    */
   public static int opaqueExpected;

   static {
      opaqueState = 15;
      opaqueStep = 1;
      opaqueModulus = 2;
      // Sized from values().length so every ordinal has a slot, including constants not listed
      // here.
      $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation = new int[StarIoExt.Emulation.values().length];
      // Each write has its own try, so a NoSuchFieldError for one missing constant leaves that
      // slot 0 without skipping the others.
      try {
         $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.None.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarPRNT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         int[] switchMap = $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation;
         int ordinal = StarIoExt.Emulation.StarLine.ordinal();
         // Opaque predicates: they only touch the opaque* fields, never the switch map
         if ((opaqueStep + opaqueState) * opaqueState % opaqueModulus != opaqueExpected) {
            // With the initial values (1 + 15) * 15 = 240 and 240 % 2 = 0, which equals
            // opaqueExpected's 0, so these assignments are skipped.
            opaqueState = 30;
            opaqueExpected = 59;
         }
         switchMap[ordinal] = 3;
         // Likewise 15 * 16 = 240, even, so this branch is skipped too.
         if (opaqueState * (opaqueStep + opaqueState) % opaqueModulus != 0) {
            opaqueState = opaqueConstant();
            opaqueExpected = opaqueConstant();
         }
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarGraphic.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.EscPos.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.EscPosMobile.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarDotImpact.ordinal()] = 7;
         while (true) {
            if ((opaqueStep + opaqueState) * opaqueState % opaqueModulus != opaqueExpected) {
               opaqueState = opaqueConstant();
               opaqueExpected = opaqueConstant();
            }
            try {
               // Always throws, so the loop ends after its first pass
               int[] probe = new int[-1];
            } catch (Exception e) {
               // new int[-1] raises NegativeArraySizeException; the inner loop then raises
               // NullPointerException on its first pass, and the break leaves the outer loop, so
               // the check after the try is never reached.
               try {
                  while (true) {
                     ((String) null).length();
                  }
               } catch (Exception e1) {
                  break;
               }
            }
            if ((opaqueStep + opaqueState) * opaqueState % opaqueModulus != opaqueExpected) {
               opaqueState = opaqueConstant();
               opaqueExpected = 81;
            }
         }
      } catch (NoSuchFieldError e) {
      }
   }

   /**
    * Always returns 67, the value the branches above assign when taken.
    */
   public static int opaqueConstant() {
      return 67;
   }
}
