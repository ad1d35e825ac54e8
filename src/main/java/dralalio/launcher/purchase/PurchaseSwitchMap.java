/*
 * Turns subscription periods, product types, purchase-related message types and purchase sources
 * into case numbers from 1 upward by indexing an int array with the enum ordinal. All five arrays
 * are built once in the static initializer, each sized to its enum's value count. Any constant not
 * listed reads 0. The two message-type arrays start with the same entries.
 */
package dralalio.launcher.purchase;

import message.MessageType;

public final class PurchaseSwitchMap {
  public static final int[] $SwitchMap$dralalio$launcher$purchase$SubscriptionPeriod = new int[SubscriptionPeriod.values().length];
  public static final int[] $SwitchMap$dralalio$launcher$purchase$ProductType;
  public static final int[] $SwitchMap$message$MessageType;
  public static final int[] $SwitchMap$message$MessageType$;
  public static final int[] $SwitchMap$dralalio$launcher$purchase$PurchaseSource;

  static {
    SubscriptionPeriod monthly = SubscriptionPeriod.MONTHLY;
    $SwitchMap$dralalio$launcher$purchase$SubscriptionPeriod[monthly.ordinal()] = 1;
    $SwitchMap$dralalio$launcher$purchase$SubscriptionPeriod[SubscriptionPeriod.YEARLY.ordinal()] = 2;
    $SwitchMap$dralalio$launcher$purchase$ProductType = new int[ProductType.values().length];
    $SwitchMap$dralalio$launcher$purchase$ProductType[ProductType.PRO_IAP.ordinal()] = 1;
    $SwitchMap$dralalio$launcher$purchase$ProductType[ProductType.PRO_SUB.ordinal()] = 2;
    // Only the three purchase message types get nonzero entries: for example, PURCHASE_COMPLETE
    // reads 2, while any notification type reads 0.
    $SwitchMap$message$MessageType = new int[MessageType.values().length];
    MessageType purchaseFailed = MessageType.PURCHASE_FAILED;
    $SwitchMap$message$MessageType[purchaseFailed.ordinal()] = 1;
    MessageType purchaseComplete = MessageType.PURCHASE_COMPLETE;
    $SwitchMap$message$MessageType[purchaseComplete.ordinal()] = 2;
    MessageType proPromotion = MessageType.PRO_PROMOTION;
    $SwitchMap$message$MessageType[proPromotion.ordinal()] = 3;
    // Filled from the same local constants as the array above, so a type gets the same number in
    // both.
    $SwitchMap$message$MessageType$ = new int[MessageType.values().length];
    $SwitchMap$message$MessageType$[purchaseFailed.ordinal()] = 1;
    $SwitchMap$message$MessageType$[purchaseComplete.ordinal()] = 2;
    $SwitchMap$message$MessageType$[proPromotion.ordinal()] = 3;
    // The five sources are numbered in the order listed, from UNKNOWN as 1 to FEATURE_PREVIEW as
    // 5.
    $SwitchMap$dralalio$launcher$purchase$PurchaseSource = new int[PurchaseSource.values().length];
    $SwitchMap$dralalio$launcher$purchase$PurchaseSource[PurchaseSource.UNKNOWN.ordinal()] = 1;
    $SwitchMap$dralalio$launcher$purchase$PurchaseSource[PurchaseSource.DETAILS.ordinal()] = 2;
    $SwitchMap$dralalio$launcher$purchase$PurchaseSource[PurchaseSource.SETTINGS.ordinal()] = 3;
    $SwitchMap$dralalio$launcher$purchase$PurchaseSource[PurchaseSource.BOTTOM_HSI.ordinal()] = 4;
    $SwitchMap$dralalio$launcher$purchase$PurchaseSource[PurchaseSource.FEATURE_PREVIEW.ordinal()] = 5;
  }
}
