package adapters

import com.tornevio.domain.model.VoucherInfo

/** The voucher's items: what each is, and its price. */
class ItemsAdapter : RowsAdapter<VoucherInfo>({
    title.text = it.description
    value.text = it.price
})
