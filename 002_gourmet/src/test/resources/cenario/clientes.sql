-- Customers for delivery, registration and search (J07, J15, J16, J22, J23), on top of base.sql and pedido_venda.sql.
-- The company's billing phone gives the area code (19) put before short numbers.
INSERT INTO cadastro_endereco (_id, fk_cadastro, tipo_endereco, fone, cidade, uf) VALUES (1, 1, 0, '(19) 3333-4444', 'CAMPINAS', 'SP');
INSERT INTO cadastro (_id, razao_social, fantasia, cnpj_cpf, chk_empresa, chk_cliente, status) VALUES (30, 'JOSE SOUZA', 'JOSE', '529.982.247-25', 'N', 'S', 0), (31, 'ANA SILVA', 'ANA', '390.533.447-05', 'N', 'S', 0), (32, 'PEDRO SILVA', 'PEDRO', NULL, 'N', 'S', 0);
INSERT INTO cadastro_endereco (_id, fk_cadastro, tipo_endereco, descricao, tipo, logradouro, numero, bairro, cidade, uf, fone) VALUES
    (300, 30, 0, NULL, 'RUA', 'DAS FLORES', 10, 'CENTRO', 'CAMPINAS', 'SP', '(19) 99876-5432'),
    (301, 30, 1, 'CASA', 'RUA', 'DAS FLORES', 10, 'CENTRO', 'CAMPINAS', 'SP', '(19) 99876-5432'),
    (310, 31, 0, NULL, 'AV', 'BRASIL', 500, 'JARDIM', 'CAMPINAS', 'SP', '(19) 3232-1010'),
    (311, 31, 1, 'TRABALHO', 'AV', 'BRASIL', 500, 'JARDIM', 'CAMPINAS', 'SP', '(19) 3232-1010'),
    (320, 32, 0, NULL, 'RUA', 'XV', 1, 'CENTRO', 'SOROCABA', 'SP', '(15) 3030-2020');
-- Delivery regions (J15): CENTRO matches one, JARDIM two.
INSERT INTO regiao_entrega (_id, descricao, valor, fk_empresa, status) VALUES (1, 'CENTRAL', 5.0, 1, 0), (2, 'EUROPA', 8.0, 1, 0), (3, 'AMERICA', 9.0, 1, 0);
INSERT INTO regiao_entrega_bairro (_id, fk_regiao_entrega, bairro) VALUES (1, 1, 'CENTRO'), (2, 2, 'JARDIM EUROPA'), (3, 3, 'JARDIM AMERICA');
-- The municipality the CEP lookup names (J16).
INSERT INTO uf_municipio_ibge (_id, uf, descricao) VALUES (3550308, 'SP', 'SAO PAULO');
