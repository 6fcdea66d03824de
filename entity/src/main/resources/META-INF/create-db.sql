create table MAGERROR_WORK_CALENDAR (
    ID binary(16) not null primary key,
    NAME varchar(255) not null unique,
    START_PERIOD_DATE date not null,
    END_PERIOD_DATE date not null,
    COUNTER_DAY integer not null,
    PARENT_CLOUSER boolean,
    NUMBER_PERIOD integer not null,
    LEVEL_WORK_CALENDAR integer not null,
    PARENT_PERIOD_ID binary(16) references MAGERROR_WORK_CALENDAR(ID)
);
